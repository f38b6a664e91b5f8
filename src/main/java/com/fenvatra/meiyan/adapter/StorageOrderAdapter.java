/*
 * Binds one row of an order list per entry and handles the two tappable controls in each row: the
 * collect-payment button and the go-to-comment link. Both controls carry their row position as a
 * tag and share this adapter as their listener, so onClick can find the entry. The collect button
 * opens a confirmation dialog whose confirm button calls takeMoney. takeMoney re-reads cid and
 * token, sends the request, and on success posts "reOrder" and "pay" events so subscribers
 * elsewhere can reload. The fields dialog, loadDialog and clickPositon are shared by all rows, so
 * only one confirmation and one loading dialog exist at a time.
 */
package com.fenvatra.meiyan.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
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

public class StorageOrderAdapter extends ListBaseAdapter<Order.OrderListEntity> implements View.OnClickListener{

	/**
	 * Position of the row whose collect button was pressed last, or -1 before any press; the
	 * confirm listener reads this field when it fires, not a copy taken at dialog creation.
	 */
	private int clickPositon=-1;
	private MyHttpParams params;
	private String token;
	private String cid;
	private LoadDialog loadDialog;
	private SPUtils spUtils;
	private String role;
	private MessageDialog dialog;
	public StorageOrderAdapter(Context context, OnDataChangeListener changeListener, boolean hasImage) {
		super(context, changeListener, hasImage);
		spUtils = SPUtils.getInstance(context);
		getSpData();
	}

	public StorageOrderAdapter(Context context, boolean hasImage) {
		super(context, hasImage);
		spUtils = SPUtils.getInstance(context);
		getSpData();
	}

	/**
	 * Reads credentials from the "meiyan" preference store; missing keys yield null, and the casts
	 * assume String values. Called from both constructors and again before every request, so a
	 * token refreshed in the meantime is picked up.
	 */
	private void getSpData(){
		Map<String, ?> readData = spUtils.readData("meiyan");
		cid = (String) readData.get("cid");
		token = (String) readData.get("token");
		role = (String) readData.get("role");
	}
	@Override
	public int getLayoutId() {
		return R.layout.storage_order_lv_item;
	}

	@Override
	public void onBindItemHolder(SuperViewHolder holder, int position) {
		Order.OrderListEntity item = mDataList.get(position);
		TextView tv_num = holder.getView(R.id.tv_act_my_order_num);
		TextView tv_time = holder.getView(R.id.tv_act_order_time);
		TextView tv_amount = holder.getView(R.id.tv_act_order_amount);
		TextView tv_status = holder.getView(R.id.tv_act_order_status);
		ImageView iv_goods = holder.getView(R.id.iv_act_my_order_goods);
		RelativeLayout rl_stage = holder.getView(R.id.rl_act_order_stage);
		TextView tv_stage = holder.getView(R.id.tv_act_order_stage);
		TextView tv_total = holder.getView(R.id.tv_order_total_money);
		TextView tv_type = holder.getView(R.id.tv_act_order_type);
		Button btn_take=holder.getView(R.id.btn_act_order_take);
		TextView tv_comment = holder.getView(R.id.tv_order_total_goto_comment);
		TextView tv_stalls = holder.getView(R.id.tv_act_order_stalls);
		TextView tv_guige = holder.getView(R.id.tv_guige);
		RelativeLayout rl_stalls = holder.getView(R.id.rl_stalls);
		String countGood = item.getCountGood();
		String orderTime = item.getOrderTime();
		String orderNo = item.getOrderNo();
		String orderStatus = item.getOrderStatus();
		String orderPhoto = item.getOrderPhoto();
		String orderPeriods = item.getOrderPeriods();  //得到订单分期数
		String payMethod = item.getPayMethod();
		String copeMoney = item.getCopeMoney();
		String stalls = item.getStalls();
		String guige = item.getGuige();
		// Views are recycled, so every branch below sets visibility explicitly; the spec label
		// uses INVISIBLE to keep its space, while the stalls row uses GONE to collapse.
		if (!StringUtils.isEmpty(guige)){
			tv_guige.setVisibility(View.VISIBLE);
			tv_guige.setText(guige);
		}else {
			tv_guige.setVisibility(View.INVISIBLE);
		}
		int thirdOrderCount = item.getThirdOrderCount();
		// Any positive thirdOrderCount hides the status label completely, whatever status text is
		// set later.
		if (thirdOrderCount > 0) {
			tv_status.setVisibility(View.GONE);
		}else{
			tv_status.setVisibility(View.VISIBLE);
		}
		if (StringUtils.isEmpty(stalls)){
			rl_stalls.setVisibility(View.GONE);
		}else {
			CommonUtils.setTextForTV(tv_stalls, stalls);
			rl_stalls.setVisibility(View.VISIBLE);
		}
		// The comment link appears only for status "2", the status labelled as paid in the switch
		// below.
		if  (orderStatus.equals("2")) {
			tv_comment.setVisibility(View.VISIBLE);
		}else {
			tv_comment.setVisibility(View.GONE);
		}
		// The collect button shows only when all three hold: role is "5", payMethod is "4", and
		// status is "1" or "7"; every other combination hides it.
		if ("5".equals(role) && "4".equals(payMethod)) {
			if ("1".equals(orderStatus) || "7".equals(orderStatus)) {
				btn_take.setVisibility(View.VISIBLE);
			}else {
				btn_take.setVisibility(View.GONE);
			}
		}else{
			btn_take.setVisibility(View.GONE);
		}
		// Installment progress is shown as paid/total, e.g. orderPeriods "3" with paidPeriod "1"
		// gives "1/3" plus the note for the unpaid second and third periods. A paidPeriod matching
		// no earlier branch, including null, falls through to the fully paid text.
		if ("1".equals(orderPeriods)) {  //分期数为1
			rl_stage.setVisibility(View.GONE);
		}else if ("2".equals(orderPeriods) || "3".equals(orderPeriods)) {  //分期数为2或者3
			rl_stage.setVisibility(View.VISIBLE);
			String periodMoney = item.getPeriodMoney();
			String paidPeriod = item.getPaidPeriod();   //已经支付了多少期
			String noPaidPeriod = item.getNoPaidPeriod(); //没支付多少期
			String nextPaidTime = item.getNextPaidTime();
			if ("2".equals(orderPeriods)) {
				if ("0".equals(paidPeriod)) {
					tv_stage.setText("0/2(一二期款项未支付)");
				}else if ("1".equals(paidPeriod)) {
					tv_stage.setText("1/2(二期款项未支付)");
				}else {
					tv_stage.setText("2/2");
				}
			}else if ("3".equals(orderPeriods)) {
				if ("0".equals(paidPeriod)) {
					tv_stage.setText("0/3(一二三期款项未支付)");
				}else if ("1".equals(paidPeriod)) {
					tv_stage.setText("1/3(二三期款项未支付)");
				}else if ("2".equals(paidPeriod)) {
					tv_stage.setText("2/3(三期款项未支付)");
				}else {
					tv_stage.setText("3/3");
				}
			}
		}

		CommonUtils.setTextForTV(tv_num,orderNo);
		CommonUtils.setTextForTV(tv_total,"￥"+copeMoney);
		CommonUtils.setTextForTV(tv_time,orderTime);
		CommonUtils.setTextForTV(tv_amount,countGood);
		// Maps status codes "1" to "8" to labels; code "5" also depends on payMethod, giving a
		// delivering label for "4", an awaiting-pickup label for "5", and awaiting receipt
		// otherwise. Codes outside this set assign no text.
		switch (orderStatus) {
		case "1":
			CommonUtils.setTextForTV(tv_status,"待支付");
			break;

		case "2":
			CommonUtils.setTextForTV(tv_status,"已付款");
			break;
		case "3":
			CommonUtils.setTextForTV(tv_status,"已退款");
			break;
		case "4":
			CommonUtils.setTextForTV(tv_status,"已取消");
			break;
		case "5":
			if ("4".equals(payMethod)) {
				tv_status.setText("配送中");
			}else if ("5".equals(payMethod)) {
				tv_status.setText("待提货");
			}else {
				CommonUtils.setTextForTV(tv_status,"待收货");
			}
			break;
		case "6":
			CommonUtils.setTextForTV(tv_status,"已收货");
			break;
		case "7":
			CommonUtils.setTextForTV(tv_status,"分期付款未完成");
			break;
		case "8":
			CommonUtils.setTextForTV(tv_status, "订单确认中");
			break;
		}
		
		// options is not declared in this class and comes from the base adapter.
		setImage(iv_goods, orderPhoto, options);
		// Tags are re-set on every bind because a recycled view may now stand for a different
		// position.
		btn_take.setTag(position);
		tv_comment.setTag(position);
		btn_take.setOnClickListener(this);
		tv_comment.setOnClickListener(this);
		
	}

	private void setImgForIV(ImageView imageView, String s) {
		String string = (String) imageView.getTag();
		if (!TextUtils.isEmpty(string) && s.equals(string)) {
			String url = "http://admin.app.example:80"+s;
			x.image().bind(imageView, url, options);
		}
	}
	@Override
	public void onClick(View v) {
		// Dismisses any dialog still open from an earlier tap, so at most one confirmation shows.
		if (v.getId()==R.id.btn_act_order_take) {
			if (dialog!=null && dialog.isShowing()) {
				dialog.dismiss();
			}
			Button btn=(Button) v;
			clickPositon=(Integer) btn.getTag();
			//分期的话 拿分期价格
			String money = "";
			// The amount in the prompt is the full copeMoney when orderPeriods is "1"; for any
			// other value it is periodMoney, the amount of a single installment.
			String orderPeriods = mDataList.get(clickPositon).getOrderPeriods();
			if ("1".equals(orderPeriods)) {
				money = mDataList.get(clickPositon).getCopeMoney();
			}else {
				money = mDataList.get(clickPositon).getPeriodMoney();
			}
			dialog=new MessageDialog(mContext, "", "取消", "确认收款", "收款"+money+"元",true);
			dialog.show();
			dialog.setBtn1ClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dialog!=null && dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			});
			dialog.setBtn2ClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes the shared field, so the request targets the row whose button opened
					// this dialog.
					takeMoney(clickPositon);
				}
			});
		}else if (v.getId() == R.id.tv_order_total_goto_comment) {
			Intent intent = new Intent(mContext,CommentGoodsListActivity.class);
			// The row position comes from the tag set in onBindItemHolder, and the order's id is
			// passed under the "orderId" extra.
			intent.putExtra("orderId", mDataList.get((Integer) v.getTag()).getOrderId());
			mContext.startActivity(intent);
		}
	}
	/**
	 * 确认收款
	 */
	private void takeMoney(int clickPositon2) {
		// Credentials are read again here rather than trusting the values cached at construction.
		getSpData();
		// Creates and shows a loading dialog only if none is showing, so repeated confirms do not
		// stack dialogs.
		if(null==loadDialog || !loadDialog.isShowing()){
			loadDialog=new LoadDialog(mContext, false, "正在确认收款...");
			loadDialog.show();
		}
		params = new MyHttpParams(mContext,"http://admin.app.example:80/app_service/client.do","user","collect_money_confirm");
		String orderId = mDataList.get(clickPositon2).getOrderId();
		params.addBodyParameter("cid",cid);
		params.addBodyParameter("token", token);
		params.addBodyParameter("orderId", orderId);
		
		x.http().get(params, new Callback.CommonCallback<String>(){
			@Override
			public void onSuccess(String result) {
				LogUtil.e(result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					// res_code 1 means success, 0 means failure with a server message to show, and
					// any other code is handed to NetUtils.reLoading. Only the 1 and 0 branches
					// and onError dismiss the loading dialog.
					int res_code = jsonObject.getInt("res_code");
					String res_msg = jsonObject.getString("res_msg");
					if(1==res_code){
						if (loadDialog!=null && loadDialog.isShowing()) {
							loadDialog.dismiss();
						}
						// Two events are posted, presumably for subscribers that refresh the order
						// list and payment state.
						EventBus.getDefault().post(new EventMsg("reOrder"));
						EventBus.getDefault().post(new EventMsg("pay"));
						WindowUtils.showMsg(mContext, "收款成功");
					}else if(res_code==0){
						WindowUtils.showMsg(mContext, res_msg);
						if (loadDialog!=null && loadDialog.isShowing()) {
							loadDialog.dismiss();
						}
					}else{
					NetUtils.reLoading(mContext, spUtils);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFinished() {
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				if (loadDialog!=null && loadDialog.isShowing()) {
					loadDialog.dismiss();
				}
				WindowUtils.showMsg(mContext, "收款确认失败，请稍后重试");
			}
			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}
		});
	}

	/**
	 * An empty path shows a placeholder decoded at a requested size of 342 by 228 (114*3 by 76*3);
	 * otherwise the relative path is appended to the fixed server origin and loaded by xUtils.
	 */
	private void setImage(ImageView imgView, String imgUrl, ImageOptions options) {
		if (StringUtils.isEmpty(imgUrl)) {//没有图片
			imgView.setImageBitmap(decodeSampledBitmapFromResource(mContext.getResources(), 114 * 3, 76 * 3));
		}else{//有图片
			String url = "http://admin.app.example:80"+imgUrl;
			x.image().bind(imgView,url,options);			
		}
	}
}
