/*
 * Shows a user's orders, one order_lv_item row per Order.OrderListEntity, and handles two row
 * actions: opening the goods comment screen and confirming a payment collection. The login fields
 * cid, token and role are read from the preferences store named meiyan at construction, and again
 * before each request. onBindItemHolder picks row visibility and texts from the status, pay
 * method, instalment count and role, and stores the position in each button's tag. onClick reads
 * that tag back and shows a confirm dialog. takeMoney then sends the request and posts EventBus
 * events on success.
 */
package com.fenvatra.meiyan.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.activity.CommentGoodsListActivity;
import com.fenvatra.meiyan.event.EventMsg;
import com.fenvatra.meiyan.model.Order;
import com.fenvatra.meiyan.net.MyHttpParams;
import com.fenvatra.meiyan.utils.CommonUtils;
import com.fenvatra.meiyan.utils.NetUtils;
import com.fenvatra.meiyan.utils.SPUtils;
import com.fenvatra.meiyan.utils.SuperViewHolder;
import com.fenvatra.meiyan.utils.WindowUtils;
import com.fenvatra.meiyan.widget.LoadDialog;
import com.fenvatra.meiyan.widget.MessageDialog;
import com.ta.utdid2.android.utils.StringUtils;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 订单适配器
 */

public class OrderAdapter extends ListBaseAdapter<Order.OrderListEntity> implements View.OnClickListener {
    /**
     * Kept across requests, so a confirmation made while this dialog is still showing reuses it
     * instead of stacking a second one.
     */
    private LoadDialog loadDialog;
    private String cid;
    private String token;
    private MyHttpParams params;
    private SPUtils spUtils;
    private String role;

    /**
     * Both constructors read the saved login data right away, so the role check in
     * onBindItemHolder works from the very first bind.
     */
    public OrderAdapter(Context context, OnDataChangeListener listener, boolean isOpenLoadMore) {
        super(context, listener, isOpenLoadMore);
        spUtils = SPUtils.getInstance(context);
        getSpData();
    }

    public OrderAdapter(Context context, boolean isOpenLoadMore) {
        super(context, isOpenLoadMore);
        spUtils = SPUtils.getInstance(context);
        getSpData();
    }

    /**
     * Each value is cast to String. A key missing from the store gives null, which the role check
     * tolerates because it calls equals on the literal.
     */
    private void getSpData() {
        Map<String, ?> readData = spUtils.readData("meiyan");
        cid = (String) readData.get("cid");
        token = (String) readData.get("token");
        role = (String) readData.get("role");
    }

    @Override
    public int getLayoutId() {
        return R.layout.order_lv_item;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        Order.OrderListEntity item = mDataList.get(position);
        //控件获取
        TextView tv_num = (TextView) holder.getView(R.id.tv_act_my_order_num);
        TextView tv_time = (TextView) holder.getView(R.id.tv_act_order_time);
        TextView tv_amount = (TextView) holder.getView(R.id.tv_act_order_amount);
        TextView tv_status = (TextView) holder.getView(R.id.tv_act_order_status);
        ImageView iv_goods = (ImageView) holder.getView(R.id.iv_act_my_order_goods);
        RelativeLayout rl_stage = (RelativeLayout) holder.getView(R.id.rl_act_order_stage);
        TextView tv_stage = (TextView) holder.getView(R.id.tv_act_order_stage);
        TextView tv_total = (TextView) holder.getView(R.id.tv_order_total_money);
        Button btn_take = (Button) holder.getView(R.id.btn_act_order_take);
        TextView tv_comment = (TextView) holder.getView(R.id.tv_order_total_goto_comment);
        //文字赋值
        String countGood = item.getCountGood();
        String orderTime = item.getOrderTime();
        String orderNo = item.getOrderNo();
        String orderStatus = item.getOrderStatus();

        String orderPhoto = item.getOrderPhoto();
        String orderPeriods = item.getOrderPeriods();
        String payMethod = item.getPayMethod();

        String copeMoney = item.getCopeMoney();
        //评论入口
        if (orderStatus.equals("2")) {
            tv_comment.setVisibility(View.VISIBLE);
        } else {
            tv_comment.setVisibility(View.GONE);
        }
        //收款按钮显示隐藏
        if ("5".equals(role)&&"4".equals(payMethod)&&("1".equals(orderStatus)||"7".equals(orderStatus))) {
            btn_take.setVisibility(View.VISIBLE);
        } else {
            btn_take.setVisibility(View.GONE);
        }
        //控制是否显示分期付款
        if ("1".equals(orderPeriods)) {
            rl_stage.setVisibility(View.GONE);
        } else if ("2".equals(orderPeriods) || "3".equals(orderPeriods)) {
            rl_stage.setVisibility(View.VISIBLE);
            //期数money
            String periodMoney = item.getPeriodMoney();
            //已支付期数
            String paidPeriod = item.getPaidPeriod();
            //未支付期数
            String noPaidPeriod = item.getNoPaidPeriod();
            //下次支付时间
            String nextPaidTime = item.getNextPaidTime();
            //两期
            if ("2".equals(orderPeriods)) {
                if ("0".equals(paidPeriod)) {
                    tv_stage.setText("0/2(一二期款项未支付)");
                } else if ("1".equals(paidPeriod)) {
                    tv_stage.setText("1/2(二期款项未支付)");
                } else {
                    tv_stage.setText("2/2");
                }

            } else if ("3".equals(orderPeriods)) {
                // The same scheme applies for three periods, where any value other than "0", "1"
                // or "2" shows 3/3.
                if ("0".equals(paidPeriod)) {
                    tv_stage.setText("0/3(一二三期款项未支付)");
                } else if ("1".equals(paidPeriod)) {
                    tv_stage.setText("1/3(二三期款项未支付)");
                } else if ("2".equals(paidPeriod)) {
                    tv_stage.setText("2/3(三期款项未支付)");
                } else {
                    tv_stage.setText("3/3");
                }
            }

        }
        CommonUtils.setTextForTV(tv_num, orderNo);
        CommonUtils.setTextForTV(tv_total, "￥" + copeMoney);
        CommonUtils.setTextForTV(tv_time, orderTime);
        CommonUtils.setTextForTV(tv_amount, countGood);
        // Maps the status code to its label. Status "5" is split further by pay method: "4" and
        // "5" get their own labels, and every other method gets a third label.
        switch (orderStatus) {
            case "1":
                CommonUtils.setTextForTV(tv_status, "待支付");break;
            case "2":
                CommonUtils.setTextForTV(tv_status, "已付款");break;
            case "3":
                CommonUtils.setTextForTV(tv_status, "已退款");break;
            case"4":
                CommonUtils.setTextForTV(tv_status, "已取消");break;
            case "5":
                if("4".equals(payMethod)){
                    tv_status.setText("配送中");
                }else if("5".equals(payMethod)){
                    tv_status.setText("待提货");
                }else {
                    CommonUtils.setTextForTV(tv_status, "待收货");
                }
                break;
            case "6":
                CommonUtils.setTextForTV(tv_status, "已收货");break;
            case "7":
                CommonUtils.setTextForTV(tv_status,"分期付款未完成");break;
            case "8":
                CommonUtils.setTextForTV(tv_status, "订单确认中");break;
            default:
                break;
        }
        //控件赋值
        setImage(iv_goods, orderPhoto, options);

        //确认收款设置点击事件
        btn_take.setTag(position);
        tv_comment.setTag(position);
        //点击事件
        btn_take.setOnClickListener(this);
        tv_comment.setOnClickListener(this);
    }

    /**
     * 设置图片
     */
    private void setImage(ImageView imageView, String imgUrl,
                          ImageOptions options) {
        if (!StringUtils.isEmpty(imgUrl)) {
            String url = "http://backend.example:80" + imgUrl;
            x.image().bind(imageView, url, options);
        } else {
            imageView.setImageBitmap(decodeSampledBitmapFromResource(mContext.getResources(), 342, 228));
        }
    }

    /**
     * Only one confirm dialog exists at a time; a new tap dismisses the earlier dialog before
     * creating another.
     */
    private MessageDialog dialog;
    /**
     * The position of the last tapped collect button, or -1 before any tap. The confirm button
     * reads this field when it is pressed, not when the dialog was created.
     */
    private int clickPositon = -1;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_act_order_take) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            Button btn = (Button) v;
            // The tag holds the Integer position stored in onBindItemHolder and is unboxed here.
            clickPositon = (int) btn.getTag();
            String orderPeriods = mDataList.get(clickPositon).getOrderPeriods();
            String money;
            // Single-period orders collect the full cope money, while instalment orders collect
            // one period's money. For example, an order with periods "3" asks to collect
            // periodMoney rather than the total.
            if ("1".equals(orderPeriods)) {
                money = mDataList.get(clickPositon).getCopeMoney();
            } else {
                money = mDataList.get(clickPositon).getPeriodMoney();
            }
            dialog = new MessageDialog(mContext, "", "取消", "确认收款", "收款" + money + "元", true);
            dialog.show();
            dialog.setBtn1ClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            // Confirming first closes the dialog and then sends the request for the stored
            // position.
            dialog.setBtn2ClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    takeMoney(clickPositon);
                }
            });

        } else if (v.getId() == R.id.tv_order_total_goto_comment) {
            Intent commentIntent = new Intent(mContext,CommentGoodsListActivity.class);
            // The tapped view's tag gives the position, and the order id at that position is
            // passed on as the orderId extra.
            commentIntent.putExtra("orderId",mDataList.get((int)v.getTag()).getOrderId());
            mContext.startActivity(commentIntent);
        }
    }

    /**
     * 收款请求
     *
     * @param clickPositon
     */
    private void takeMoney(int clickPositon) {
        // The login data is read again so the request uses the current token rather than the one
        // loaded at construction.
        getSpData();
        // A new progress dialog is created only when none is showing, so repeated confirmations do
        // not stack dialogs.
        if (loadDialog == null || !loadDialog.isShowing()) {

            loadDialog = new LoadDialog(mContext, false, "正在确认收款...");
            loadDialog.show();
        }
        // A fresh MyHttpParams is built for every request, with the names user and
        // collect_money_confirm; cid, token and the order id are added as body parameters.
        params = new MyHttpParams(mContext, "http://backend.example:80/app/client.do", "user", "collect_money_confirm");
        String orderId = mDataList.get(clickPositon).getOrderId();
        params.addBodyParameter("cid", cid);
        params.addBodyParameter("token", token);
        params.addBodyParameter("orderId", orderId);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A res_code of 1 means success and 0 means the server message is shown to the
                    // user. Any other code hands the preferences store to NetUtils.reLoading.
                    int res_code = jsonObject.getInt("res_code");
                    String res_msg = jsonObject.getString("res_msg");
                    if (1 == res_code) {
                        if (loadDialog != null && loadDialog.isShowing()) {
                            loadDialog.dismiss();
                        }
                        // The two messages reOrder and pay let subscribers refresh; this adapter
                        // does not change mDataList itself.
                        EventBus.getDefault().post(new EventMsg("reOrder"));
                        EventBus.getDefault().post(new EventMsg("pay"));
                        WindowUtils.showMsg(mContext, "收款成功");
                    } else if (res_code == 0) {
                        WindowUtils.showMsg(mContext, res_msg);
                        if (loadDialog != null && loadDialog.isShowing()) {
                            loadDialog.dismiss();
                        }
                    } else {
                        //重新登录
                        NetUtils.reLoading(mContext, spUtils);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On a network error the progress dialog is closed and a failure message is shown.
                if (loadDialog != null && loadDialog.isShowing()) {
                    loadDialog.dismiss();
                }
                WindowUtils.showMsg(mContext, "收款失败");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
