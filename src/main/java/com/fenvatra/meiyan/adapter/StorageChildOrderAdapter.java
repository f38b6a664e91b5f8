/*
 * Shows child stock orders, each row with provider, status label, total, cancel and
 * confirm-receipt buttons, and a nested goods list that expands or collapses. Button and arrow
 * clicks all go to this adapter's onClick, which reads the row position from the view tag. Cancel
 * calls orderCancle, confirm opens ConfirmReceiptActivity, and the arrow asks the registered
 * listener to flip the row's state. orderCancle and receiveOrder send a GET, show a loading dialog
 * and post EventBus refresh messages on success. Other non-zero codes hand a tag to
 * NetUtils.reLoadingTag, and reLoadMsg later repeats the matching request using the shared id
 * field.
 */
package com.fenvatra.meiyan.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.activity.ChildStorageOrderActivity;
import com.fenvatra.meiyan.activity.ConfirmReceiptActivity;
import com.fenvatra.meiyan.activity.StoOrderDetailActivity;
import com.fenvatra.meiyan.event.EventMsg;
import com.fenvatra.meiyan.model.StorageChildOrder;
import com.fenvatra.meiyan.net.MyHttpParams;
import com.fenvatra.meiyan.utils.AppManager;
import com.fenvatra.meiyan.utils.CommonUtils;
import com.fenvatra.meiyan.utils.NetUtils;
import com.fenvatra.meiyan.utils.SPUtils;
import com.fenvatra.meiyan.utils.WindowUtils;
import com.fenvatra.meiyan.widget.LoadDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class StorageChildOrderAdapter extends MyBaseAdapter<StorageChildOrder.StorageChildOrderEntity> implements View.OnClickListener {

    private ImageOptions options;
    /**
     * Each dialog is created on the first request of its kind and then reused for later ones.
     */
    private LoadDialog cancleDialog,receiveDialog;
    private Context context;
    /**
     * Replaced on every request, so it only ever holds the latest request's parameters.
     */
    private MyHttpParams params;
    /**
     * Must be set through setOnDataChangedListener before an arrow is tapped, because onClick
     * calls it without a null check.
     */
    private onDataChangedListener listener;
    private SPUtils spUtils;
    /**
     * Tags passed to NetUtils.reLoadingTag and compared in reLoadMsg to choose which request to
     * repeat: 1 is confirm receipt and 2 is cancel.
     */
    public int DELIVERY_ORDER = 1;//确认收货
    public int ORDER_CANCLE = 2;//取消订单
    /**
     * The same list object given to the base adapter, kept so click handlers can look up entries
     * by position.
     */
    private List<StorageChildOrder.StorageChildOrderEntity> mList;
    /**
     * Order id from the last cancel click. reLoadMsg passes it to whichever request it repeats.
     */
    private String id;

    public StorageChildOrderAdapter(Context context, List<StorageChildOrder.StorageChildOrderEntity> datas) {
        super(context, datas);
        this.context = context;
        this.mList = datas;
        options = MyHttpParams.getOptions();
        spUtils = SPUtils.getInstance(context);
    }

    /**
     * 监听接口
     */
    public void setOnDataChangedListener(onDataChangedListener listener) {
        // Only one listener is held; a later call replaces the earlier one.
        this.listener = listener;
    }

    @Override
    public View getMyView(int position, View convertView, ViewGroup parent, List<StorageChildOrder.StorageChildOrderEntity> datas, LayoutInflater inflater) {
        ViewHolder holder;
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.item_child_storage_order, null);
            holder = new ViewHolder();
            holder.tv_orderProvider = (TextView) convertView.findViewById(R.id.tv_act_child_storage_order_provider);
            holder.tv_orderStatus = (TextView) convertView.findViewById(R.id.tv_act_child_storage_order_status);
            holder.tv_totalMoney = (TextView) convertView.findViewById(R.id.tv_child_storage_order_total_money);
            holder.btn_orderCancle = (Button) convertView.findViewById(R.id.btn_child_storage_order_cancle);
            holder.btn_orderOk = (Button) convertView.findViewById(R.id.btn_child_storage_order_ok);
            holder.lv_goods = (ListView) convertView.findViewById(R.id.lv_child_storage_order_goods);
            holder.rl_orderArrow = (RelativeLayout) convertView.findViewById(R.id.rl_act_child_storage_order_arrow);
            holder.iv_orderArrow = (ImageView) convertView.findViewById(R.id.iv_act_child_storage_order_arrow);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Status codes 1, 2, 4 and 8 choose the label and the buttons: 1 shows both buttons, 2
        // shows only confirm, and 4 and 8 show neither. Any other code leaves the label and button
        // visibility from the recycled row.
        if (1 == datas.get(position).getOrderStatus()) {//待发货
            CommonUtils.setTextForTV(holder.tv_orderStatus, "待发货");
            holder.btn_orderCancle.setVisibility(View.VISIBLE);
            holder.btn_orderOk.setVisibility(View.VISIBLE);
        } else if (2 == datas.get(position).getOrderStatus()) {//已发货
            CommonUtils.setTextForTV(holder.tv_orderStatus, "已发货");
            holder.btn_orderCancle.setVisibility(View.GONE);
            holder.btn_orderOk.setVisibility(View.VISIBLE);
        } else if (4 == datas.get(position).getOrderStatus()) {//已收货
            CommonUtils.setTextForTV(holder.tv_orderStatus, "已收货");
            holder.btn_orderCancle.setVisibility(View.GONE);
            holder.btn_orderOk.setVisibility(View.GONE);
        } else if (8 == datas.get(position).getOrderStatus()) {//已取消
            CommonUtils.setTextForTV(holder.tv_orderStatus, "已取消");
            holder.btn_orderCancle.setVisibility(View.GONE);
            holder.btn_orderOk.setVisibility(View.GONE);
        }
        // Both arrow views are selected when isArrowUp is false, so the selected-state drawable
        // marks a collapsed row.
        holder.rl_orderArrow.setSelected(!datas.get(position).isArrowUp());
        holder.iv_orderArrow.setSelected(!datas.get(position).isArrowUp());
        CommonUtils.setTextForTV(holder.tv_orderProvider, datas.get(position).getProviderName());
        CommonUtils.setTextForTV(holder.tv_totalMoney, context.getResources().getString(R.string.rmb) + datas.get(position).getTotalPrice());


        // When isArrowUp is true the full goods list is shown; otherwise only getSingleGoodsList
        // is shown. A new nested adapter is made on every bind. If the chosen list is null or
        // empty, the nested ListView keeps whatever adapter the recycled row had.
        if (datas.get(position).isArrowUp()) {//展开状态
            holder.rl_orderArrow.setVisibility(View.VISIBLE);
            //填充商品列表
            List<StorageChildOrder.Goods> goods_list = datas.get(position).getGoodsList();
            if (null != goods_list && goods_list.size() > 0) {
                StorageChildOrderGoodsAdapter adapter = new StorageChildOrderGoodsAdapter(context, goods_list);
                holder.lv_goods.setAdapter(adapter);
            }
        } else {//收起状态
            //填充商品列表(包含一个商品项目)
            List<StorageChildOrder.Goods> single_list = datas.get(position).getSingleGoodsList();
            if (null != single_list && single_list.size() > 0) {
                StorageChildOrderGoodsAdapter adapter = new StorageChildOrderGoodsAdapter(context, single_list);
                holder.lv_goods.setAdapter(adapter);
            }

            //只有一个商品时不显示切换箭头
            if (1 == datas.get(position).getGoodsList().size()) {
                holder.rl_orderArrow.setVisibility(View.GONE);
            } else {
                holder.rl_orderArrow.setVisibility(View.VISIBLE);
            }
        }

        //记录条目位置
        holder.btn_orderCancle.setTag(position);
        holder.btn_orderOk.setTag(position);
        holder.rl_orderArrow.setTag(position);
        holder.lv_goods.setTag(position);

        //点击事件
        holder.btn_orderCancle.setOnClickListener(this);
        holder.btn_orderOk.setOnClickListener(this);
        holder.rl_orderArrow.setOnClickListener(this);

        // The tag was set to position just above, so this check always holds. The anonymous
        // listener captures position and opens the detail page for the whole order, whichever
        // goods row is tapped.
        if ((Integer)holder.lv_goods.getTag()==position){
            //条目点击事件，打开所在订单的详情
            holder.lv_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int itemPosition, long itemId) {
                    Intent intent = new Intent(context, StoOrderDetailActivity.class);
                    intent.putExtra("from","child");
                    intent.putExtra("id",mList.get(position).getId());
                    intent.putExtra("providerId",mList.get(position).getProviderId());
                    context.startActivity(intent);
                }
            });
        }


        return convertView;
    }

    @Override
    public void onClick(View v) {

        // This works because getMyView tags each clickable view with its Integer position.
        int position = (int) v.getTag();

        switch (v.getId()) {
            case R.id.btn_child_storage_order_cancle://取消订单
                id = mList.get(position).getId();
                orderCancle(id);
                break;
            case R.id.btn_child_storage_order_ok://点击确认收货，在确认收货页填写实收数量
                Intent receipt = new Intent(context, ConfirmReceiptActivity.class);
                // The goods list is copied into an ArrayList because a Parcelable list extra needs
                // one, and the goods type must be Parcelable.
                receipt.putParcelableArrayListExtra("goodsList", new ArrayList<>(mList.get(position).getGoodsList()));
                receipt.putExtra("orderId", mList.get(position).getSrcOrderId());
                receipt.putExtra("thirdId", mList.get(position).getId());
                context.startActivity(receipt);
                break;
            case R.id.rl_act_child_storage_order_arrow://展开或收起
                // The listener receives the new state: an expanded row asks for false (collapse)
                // and a collapsed row asks for true.
                if (mList.get(position).isArrowUp()) {//展开状态
                    listener.onChanged(position, false);
                } else {//收起状态
                    listener.onChanged(position, true);
                }
                break;
        }
    }

    /**
     * 订阅方法
     */
    @Subscribe
    public void reLoadMsg(EventMsg msg) {
        // Delivered only while this adapter is registered on EventBus. "reload_fail" shows a
        // toast, "user_clean" hands the context to AppManager, and "reload_suc" repeats the
        // request that matches the tag.
        int tag = msg.getTag();
        String message = msg.getMsg();
        switch (message) {
            case "reload_fail"://请求失败
                Toast.makeText(context, "请求超时", Toast.LENGTH_SHORT).show();
                break;
            case "user_clean"://清除用户信息
                // Throws ClassCastException if the adapter was built with any context other than
                // ChildStorageOrderActivity.
                AppManager.getAppManager().userClean((ChildStorageOrderActivity) context);
                break;
            case "reload_suc"://重新加载请求
                if (DELIVERY_ORDER==tag){
                    receiveOrder(id);
                }else if (ORDER_CANCLE==tag){
                    orderCancle(id);
                }
                break;
        }
    }

    /**
     * 确认收货
     */
    private void receiveOrder(String id){
        // Sends the confirm-receipt request for the given order id and keeps a dialog showing
        // until the reply arrives.
        params = new MyHttpParams(context, "http://api.shop.example:80/app_shop/client.do", "stock", "receive_third_order");

        //弹出合适的弹窗
        if (null == receiveDialog) {
            receiveDialog = new LoadDialog(context, false, "正在确认收货");
        }
        receiveDialog.show();

        params.addBodyParameter("id", id);

        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                //将接口返回的信息提示在屏幕上
                try {
                    JSONObject object = new JSONObject(result);
                    int res_code = object.getInt("res_code");
                    String msg = object.getString("res_msg");
                    // res_code 1 means success: dismiss the dialog, show res_msg, and post
                    // "updateStoChildOrder" so the child order list reloads. Any other non-zero
                    // code starts the reload flow tagged DELIVERY_ORDER, and code 0 only shows
                    // res_msg.
                    if (1 == res_code) {//请求成功
                        //关闭弹窗
                        boolean b1 = (null == receiveDialog) ? false : true;
                        if (b1 & receiveDialog.isShowing()) {
                            receiveDialog.dismiss();
                        }
                        WindowUtils.showMsg(context, msg);

                        //刷新子订单列表
                        EventBus.getDefault().post(new EventMsg("updateStoChildOrder"));
                    } else if (0 != res_code) {
                        receiveDialog.dismiss();
                        NetUtils.reLoadingTag(context, spUtils, DELIVERY_ORDER);
                    } else {
                        receiveDialog.dismiss();
                        WindowUtils.showMsg(context, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                receiveDialog.dismiss();
                Toast.makeText(context, "请求超时", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 取消订单
     */
    private void orderCancle(String id) {

        // Follows the same flow as receiveOrder but for cancellation. On success it posts both
        // "updateStoChildOrder" and "updateStoOrder", so the parent order list refreshes too.
        params = new MyHttpParams(context, "http://api.shop.example:80/app_shop/client.do", "stock", "cancel_third_order");

        //弹出合适的弹窗
        if (null == cancleDialog) {
            cancleDialog = new LoadDialog(context, false, "正在取消订单");
        }
        cancleDialog.show();

        params.addBodyParameter("id", id);

        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                //将接口返回的信息提示在屏幕上
                try {
                    JSONObject object = new JSONObject(result);
                    int res_code = object.getInt("res_code");
                    String msg = object.getString("res_msg");
                    if (1 == res_code) {//请求成功
                        //关闭弹窗
                        boolean b1 = (null == cancleDialog) ? false : true;
                        if (b1 & cancleDialog.isShowing()) {
                            cancleDialog.dismiss();
                        }
                        WindowUtils.showMsg(context, msg);

                        //刷新子订单列表
                        EventBus.getDefault().post(new EventMsg("updateStoChildOrder"));

                        //刷新订单列表
                        EventBus.getDefault().post(new EventMsg("updateStoOrder"));
                    } else if (0 != res_code) {
                        cancleDialog.dismiss();
                        // The ORDER_CANCLE tag makes a later "reload_suc" call orderCancle again
                        // with the stored id.
                        NetUtils.reLoadingTag(context, spUtils, ORDER_CANCLE);
                    } else {
                        cancleDialog.dismiss();
                        WindowUtils.showMsg(context, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                cancleDialog.dismiss();
                Toast.makeText(context, "请求超时", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Caches the child views of one order row; it lives in that row's tag.
     */
    class ViewHolder {
        TextView tv_orderStatus, tv_orderProvider, tv_totalMoney;
        RelativeLayout rl_orderArrow;
        ImageView iv_orderArrow;
        Button btn_orderCancle, btn_orderOk;
        ListView lv_goods;
    }


    /**
     * Loads the image only while the view's tag still equals imgUrl, so a recycled row with a new
     * tag does not receive a late image. The tag must be non-null, otherwise toString throws. The
     * relative path is appended to the server base.
     */
    private void setImage(ImageView imageView, String imgUrl, ImageOptions options) {
        String s = imageView.getTag().toString();
        if (imgUrl.equals(s)) {
            String netUrl = "http://api.shop.example:80" + imgUrl;
            x.image().bind(imageView, netUrl, options);
        }
    }

    /**
     * 监听接口
     */
    public interface onDataChangedListener {
        /**
         * Receives the row position and the requested expanded state. The adapter itself never
         * changes isArrowUp, so the row only changes if the implementation does.
         */
        void onChanged(int position, boolean boo);
    }

}
