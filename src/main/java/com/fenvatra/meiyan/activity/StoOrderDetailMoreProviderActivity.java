/*
 * Shows one warehouse order whose goods may come from several providers. onCreate takes the order
 * id from the intent, and getOrderDetail fetches the order and copies its fields into activity
 * state. setOrderStatus, setShopInfo, setPayMethodData and setPickData then render that state and
 * pick which action buttons are visible. The buttons lead to cancelOrder, confirmGet, takeMoney or
 * the payment screen, and each request reads cid and token from preferences just before it is
 * sent. A response code other than 1 or 0 goes to NetUtils.reLoadingTag with a request tag, and
 * reLoadMsg, subscribed on EventBus, runs the matching request again when a "reload_suc" event
 * carries that tag.
 */
package com.fenvatra.meiyan.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.iwgang.countdownview.CountdownView;

import com.google.gson.Gson;
import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.adapter.OrderDetailAdapter;
import com.fenvatra.meiyan.event.EventMsg;
import com.fenvatra.meiyan.model.Goods;
import com.fenvatra.meiyan.model.StoOrderDetail;
import com.fenvatra.meiyan.net.MyHttpParams;
import com.fenvatra.meiyan.utils.AppManager;
import com.fenvatra.meiyan.utils.CommonUtils;
import com.fenvatra.meiyan.utils.NetUtils;
import com.fenvatra.meiyan.utils.SPUtils;
import com.fenvatra.meiyan.utils.WindowUtils;
import com.fenvatra.meiyan.view.NoScrollListView;
import com.fenvatra.meiyan.widget.LoadDialog;
import com.fenvatra.meiyan.widget.MessageDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 仓库订单详情，多个供应商的订单
 */
public class StoOrderDetailMoreProviderActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * View references bound once in initView; every render method writes into them, so initView
	 * must run before any response is handled.
	 */
	private TextView tv_amount, tv_orderStatus, tv_orderTime, tv_orderNum, tv_shopName, tv_shopAdd, tv_shopPhone;
	private TextView tv_contactName, tv_contactPhone, tv_payType,
			tv_stoName, tv_stoContact, tv_stoPhone, tv_stoAdd, tv_pickMethod;
	private TextView tv_billInfo, tv_paidMoney;
	private TextView tv_contactCard, tv_pickTime;
	/**
	 * Action buttons inside rl_button; setOrderStatus sets each one's visibility per status, and
	 * initEvent makes this activity their click listener.
	 */
	private Button btn_cancel, btn_confirm, btn_pay, btn_take;
	private LinearLayout ll_pickMethod, ll_phone;
	private ImageView iv_arrow;
	private LinearLayout ll_stoInfo, ll_orderStatus, ll_surplusTime;
	/**
	 * Countdown for the payment deadline; it is only started for status "1", and only when the
	 * remaining time is positive.
	 */
	private CountdownView cdv_surplusTime;
	private RelativeLayout rl_arrow, rl_billInfo, rl_button;

	private NoScrollListView mListView;
	/**
	 * Replaced with a new adapter instead of updated whenever the list switches between the full
	 * goods list and the first-item slice.
	 */
	private OrderDetailAdapter mAdapter;

	/**
	 * Re-read from preferences at the start of every request, so a request re-run after a reload
	 * sends the values stored at that moment.
	 */
	private String cid;
	private String token;

	/**
	 * Request tags passed to NetUtils.reLoadingTag; reLoadMsg compares the tag of a "reload_suc"
	 * event against them to choose the request to run again, so the four values only need to
	 * differ from each other.
	 */
	private int GET_DETAIL = 21;
	private int CONFIRM_GET = 22;
	private int CANCLE_ORDER = 23;
	private int TAKE_MONEY = 24;
	/**
	 * Order fields copied from the last successful detail response by getOrderDetail, then read by
	 * the render methods, the collect dialog and sendOrderInfo.
	 */
	private String orderId, orderStatus, payMethod, storageName, storageContacts, storageMobile, storageAddress;
	private String serialNo, orderTime, shopName, shopPhone, shopAdd;
	private String contactName, contactCard, contactPhone, invoiceName;
	/**
	 * copeMoney and freight are kept as two-decimal strings, for example "12.5" becomes "12.50",
	 * and setOrderStatus parses them back to double for its amount checks.
	 */
	private String deliveryDate, copeMoney, freight, payType;

	/**
	 * orderList holds every goods line; subList, set by getOrderDetail, is a List.subList view of
	 * its first element and is shown while the list is collapsed.
	 */
	private List<Goods> orderList = new ArrayList<>();
	private List<Goods> subList = new ArrayList<>();

	/**
	 * Epoch millisecond values that setOrderStatus compares with System.currentTimeMillis to size
	 * the countdown.
	 */
	private long timeEndDate;
	private long orderOverTime;
	private String big_mark;//大宗交易标志 1 大宗
	/**
	 * Read from preferences in getOrderDetail; the value "5" makes setOrderStatus offer the
	 * collect-money button for delivery orders.
	 */
	private String role;

	private SPUtils spUtils;

	private ImageOptions options;
	private MyHttpParams params;
	private LoadDialog loadDialog;

	private MessageDialog dialog;

	/**
	 * Object and action names for the detail request; the other requests pass their own pairs
	 * inline.
	 */
	private String client_object = "stock";
	private String client_action = "get_stock_order_info";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sto_order_detail);
		// Registered here and unregistered in onDestroy, so reLoadMsg receives events only while
		// this activity exists.
		EventBus.getDefault().register(this);

		setTitle("订单详情");
		spUtils = SPUtils.getInstance(this);
		options = MyHttpParams.getOptions();

		Intent intent = getIntent();
		if(null != intent)
		{
			orderId = intent.getStringExtra("orderId");
		}

		// initView comes first because getOrderDetail's callback and initEvent both use the bound
		// views; the request returns asynchronously, so the listeners are attached before any data
		// arrives.
		initView();
		getOrderDetail();
		initEvent();
	}

	private void initEvent()
	{
		rl_arrow.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);
		btn_pay.setOnClickListener(this);
		btn_take.setOnClickListener(this);
		ll_phone.setOnClickListener(this);
	}

	private void getOrderDetail()
	{
		// Besides the session values, big_mark and role are read only here, so these flags keep
		// the values from the most recent detail load.
		Map<String, ?> readData = spUtils.readData("meiyan");
		cid = (String) readData.get("cid");
		token = (String) readData.get("token");
		big_mark = (String) readData.get("big_mark");
		role = (String) readData.get("role");

		params = new MyHttpParams(StoOrderDetailMoreProviderActivity.this, "http://admin.orders.example:80/app_client/client.do", client_object, client_action);
		params.addBodyParameter("cid", cid);
		params.addBodyParameter("token", token);
		params.addBodyParameter("orderId", orderId);

		x.http().get(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result)
			{
				LogUtil.e(result);
				// Gson maps the whole response onto StoOrderDetail; res_code 1 carries order data,
				// 0 carries a message shown as a toast, and any other code goes to the reload
				// path.
				StoOrderDetail stoOrderDetail = new Gson().fromJson(result, StoOrderDetail.class);
				int res_code = stoOrderDetail.getRes_code();

				// orderList is cleared before refilling because takeMoney calls getOrderDetail
				// again on success, and appending without clearing would list each item twice.
				if(1 == res_code)
				{
					// 处理商品数据
					orderList.clear();
					List<StoOrderDetail.OrderDetailEntity.GoodsListEntity> goodsList = stoOrderDetail.getOrderDetail().getGoodsList();
					if(null != goodsList && goodsList.size() > 0)
					{
						StoOrderDetail.OrderDetailEntity.GoodsListEntity goodsListEntity;
						for(int i = 0; i < goodsList.size(); i++)
						{
							goodsListEntity = goodsList.get(i);
							// The item's money value fills three price arguments of Goods, and an
							// empty string fills the tenth argument.
							Goods goods = new Goods(goodsListEntity.getGoodsUrl(), goodsListEntity.getGoodsName(), goodsListEntity.getGoodsNameDesc(),
									goodsListEntity.getMoney(), goodsListEntity.getNum(), goodsListEntity.getGoodsUnit(), goodsListEntity.getMoney(),
									goodsListEntity.getMoney(), goodsListEntity.getId(), "", goodsListEntity.getProviderName(), goodsListEntity.getOrderStatus());
							orderList.add(goods);
						}
					}

					// With more than one item only the first is shown, with the arrow to expand;
					// for three items the header reads "订单商品（共3种）" and the arrow starts tagged
					// "down".
					if(orderList.size() > 1){
						tv_amount.setText("订单商品（共" +orderList.size()+"种）");
						rl_arrow.setVisibility(View.VISIBLE);
						subList = orderList.subList(0, 1);
						mAdapter = new OrderDetailAdapter(StoOrderDetailMoreProviderActivity.this, subList, "purchase");
						rl_arrow.setTag("down");
					}else {
						tv_amount.setText("订单商品");
						rl_arrow.setVisibility(View.GONE);
						mAdapter = new OrderDetailAdapter(StoOrderDetailMoreProviderActivity.this, orderList, "purchase");
					}
					mListView.setAdapter(mAdapter);

					// 处理状态，时间，编号
					orderStatus = stoOrderDetail.getOrderDetail().getOrderStatus();
					// These assignments must all come before the render calls below, because
					// setOrderStatus and setPayMethodData read the fields instead of taking the
					// response.
					orderTime = stoOrderDetail.getOrderDetail().getOrderTime();
					serialNo = stoOrderDetail.getOrderDetail().getSerialNo();

					// 商户信息
					shopName = stoOrderDetail.getOrderDetail().getShopName();
					shopPhone = stoOrderDetail.getOrderDetail().getShopPhone();
					shopAdd = stoOrderDetail.getOrderDetail().getShopAddress();

					// 联系方式
					contactName = stoOrderDetail.getOrderDetail().getContactName();
					contactCard = stoOrderDetail.getOrderDetail().getContactIdCard();
					contactPhone = stoOrderDetail.getOrderDetail().getContactPhone();

					// 自提
					deliveryDate = stoOrderDetail.getOrderDetail().getDeliveryDate();

					// 仓库信息
					payMethod = stoOrderDetail.getOrderDetail().getPayMethod();
					invoiceName = stoOrderDetail.getOrderDetail().getInvoiceName();
					storageName = stoOrderDetail.getOrderDetail().getStorageName();
					storageContacts = stoOrderDetail.getOrderDetail().getStorageContacts();
					storageMobile = stoOrderDetail.getOrderDetail().getStorageMobile();
					storageAddress = stoOrderDetail.getOrderDetail().getStorageAddress();

					// Both amounts are reformatted to two decimals here; setPrice, the collect
					// dialog and sendOrderInfo show or send these strings as they are.
					copeMoney = String.format("%.2f", Double.parseDouble(stoOrderDetail.getOrderDetail().getCopeMoney()));
					freight = String.format("%.2f", Double.parseDouble(stoOrderDetail.getOrderDetail().getFreight()));
					timeEndDate = stoOrderDetail.getOrderDetail().getTimeEndDate();

					payType = stoOrderDetail.getOrderDetail().getPayType();
					orderOverTime = stoOrderDetail.getOrderDetail().getOrderOverTime();

					// Status goes first; it uses big_mark, payMethod, payType and copeMoney, which
					// are all assigned above.
					setOrderStatus(orderStatus);
					setShopInfo();
					setPayMethodData(payMethod);
					setPickData();
				}
				else if(0 == res_code)
				{
					Toast.makeText(StoOrderDetailMoreProviderActivity.this, stoOrderDetail.getRes_msg(), Toast.LENGTH_SHORT).show();
				}
				else
				{
					// GET_DETAIL travels with the reload so reLoadMsg calls getOrderDetail again
					// on "reload_suc".
					NetUtils.reLoadingTag(StoOrderDetailMoreProviderActivity.this, spUtils, GET_DETAIL);
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onFinished() {
				// onFinished runs after success, error or cancel alike, so the load flag is set
				// whatever the outcome.
				setIsLoadSuc(true);
			}
		});
	}

	private void setPickData() {
		CommonUtils.setTextForTV(tv_contactName, contactName);
		CommonUtils.setTextForTV(tv_contactPhone, contactPhone);
	}

	private void setShopInfo() {
		CommonUtils.setTextForTV(tv_shopName, shopName);
		CommonUtils.setTextForTV(tv_shopAdd, shopAdd);
		CommonUtils.setTextForTV(tv_shopPhone, shopPhone);
	}

	/**
	 * Maps the status code to a label and a set of visible buttons; an empty status or an unlisted
	 * code leaves label and buttons as they were, but order time and number are still filled
	 * below.
	 */
	private void setOrderStatus(String orderStatus) {
		if(!TextUtils.isEmpty(orderStatus))
		{
			switch(orderStatus)
			{
				case "1":
					tv_orderStatus.setText("待支付");
					// Status "1" waits for payment: the button bar shows with confirm and cancel
					// hidden, and the countdown row appears.
					rl_button.setVisibility(View.VISIBLE);
					btn_confirm.setVisibility(View.GONE);
					btn_cancel.setVisibility(View.GONE);
					ll_surplusTime.setVisibility(View.VISIBLE);
					if("1".equals(big_mark))
					{
						// Bulk orders count down to the server's orderOverTime; if that moment has
						// already passed, the countdown is not started.
						long needMills = orderOverTime - System.currentTimeMillis();
						if(needMills > 0)
						{
							cdv_surplusTime.start(needMills);
						}
					}
					else {
						// 下单时间起三天内有效
						long needMills = timeEndDate- System.currentTimeMillis() + 259200000L;
						// Non-bulk deadline is timeEndDate plus three days (259200000 ms); for an
						// order created one day ago that leaves 172800000 ms, about two days, on
						// the countdown.
						if(needMills > 0)
						{
							cdv_surplusTime.start(needMills);
						}
					}

					// For role "5", only delivery orders (payMethod "4") get the collect-money
					// button.
					if("5".equals(role))
					{
						btn_confirm.setVisibility(View.GONE);
						btn_cancel.setVisibility(View.GONE);

						if("4".equals(payMethod))
						{
							btn_take.setVisibility(View.VISIBLE);
						}
						else {
							btn_take.setVisibility(View.GONE);
						}
					}

					// This bulk block runs after the role block, so for a bulk order btn_take
					// stays hidden and cancel shows whatever the role.
					if("1".equals(big_mark))
					{
						btn_take.setVisibility(View.GONE);
						btn_cancel.setVisibility(View.VISIBLE);

						// Pay shows only for payType "1" or "2" with a positive amount; copeMoney
						// "0.00" hides it.
						if(("1".equals(payType) || "2".equals(payType)) && (Double.parseDouble(copeMoney) > 0))
						{
							btn_pay.setVisibility(View.VISIBLE);
						}
						else
						{
							btn_pay.setVisibility(View.GONE);
						}
					}
					setPrice();
					break;
				case "2":
					tv_orderStatus.setText("已付款");
					rl_button.setVisibility(View.GONE);
					break;
				case "3":
					tv_orderStatus.setText("已退款");
					rl_button.setVisibility(View.GONE);
					break;
				case "4":
					tv_orderStatus.setText("已取消");
					rl_button.setVisibility(View.GONE);
					break;
				case "5":
					// payMethod "4" is labelled delivering and "5" awaiting pickup; any other
					// value leaves the previous label text.
					if("4".equals(payMethod))
					{
						tv_orderStatus.setText("配送中");
					}
					else if("5".equals(payMethod))
					{
						tv_orderStatus.setText("待提货");
					}
					rl_button.setVisibility(View.VISIBLE);
					btn_take.setVisibility(View.GONE);
					btn_cancel.setVisibility(View.GONE);
					btn_pay.setVisibility(View.GONE);
					// In status "5" the only action left is confirming receipt.
					btn_confirm.setVisibility(View.VISIBLE);

					setPrice();
					break;
				case "6":
					tv_orderStatus.setText("已收货");
					rl_button.setVisibility(View.GONE);
					break;
				case "7":
					tv_orderStatus.setText("分期付款未完成");
					rl_button.setVisibility(View.GONE);
					break;
				case "8":
					tv_orderStatus.setText("订单确认中");
					rl_button.setVisibility(View.VISIBLE);
					btn_cancel.setVisibility(View.VISIBLE);
					btn_confirm.setVisibility(View.GONE);
					btn_pay.setVisibility(View.GONE);
					btn_take.setVisibility(View.GONE);

					setPrice();
					break;
				case "9":
					tv_orderStatus.setText("签收未付款");
					rl_button.setVisibility(View.VISIBLE);
					btn_cancel.setVisibility(View.GONE);
					btn_confirm.setVisibility(View.GONE);
					btn_take.setVisibility(View.GONE);
					// Pay is shown only for a positive amount; otherwise its visibility stays as
					// the layout or an earlier render left it.
					if(Double.parseDouble(copeMoney) > 0)
					{
						btn_pay.setVisibility(View.VISIBLE);
					}

					setPrice();
					break;
				case "10":
					tv_orderStatus.setText("付款逾期");
					rl_button.setVisibility(View.VISIBLE);
					btn_cancel.setVisibility(View.GONE);
					btn_confirm.setVisibility(View.GONE);
					btn_pay.setVisibility(View.VISIBLE);
					btn_take.setVisibility(View.GONE);
					if(Double.parseDouble(copeMoney) > 0)
					{
						btn_pay.setVisibility(View.VISIBLE);
					}

					setPrice();
					break;
			}
		}
		CommonUtils.setTextForTV(tv_orderTime, orderTime);
		CommonUtils.setTextForTV(tv_orderNum, serialNo);
	}

	/**
	 * Bulk orders show copeMoney and others show freight, prefixed with the currency string; an
	 * empty value shows "0.0", so freight "8.00" displays as that prefix followed by 8.00.
	 */
	private void setPrice() {
		if("1".equals(big_mark))
		{
			if(!TextUtils.isEmpty(copeMoney))
			{
				tv_paidMoney.setText(getResources().getString(R.string.rmb) + copeMoney);
			}
			else
			{
				tv_paidMoney.setText(getResources().getString(R.string.rmb) + "0.0");
			}
		}
		else {
			if(!TextUtils.isEmpty(freight))
			{
				tv_paidMoney.setText(getResources().getString(R.string.rmb) + freight);
			}
			else
			{
				tv_paidMoney.setText(getResources().getString(R.string.rmb) + "0.0");
			}
		}
	}

	/**
	 * payMethod "4" shows the invoice row and hides the storage block, "5" does the reverse and
	 * fills the storage details; other values change neither, and only the pick time is set.
	 */
	private void setPayMethodData(String payMethod) {
		if("4".equals(payMethod))//送货上门
		{
			tv_pickMethod.setText("送货上门");
			rl_billInfo.setVisibility(View.VISIBLE);
			ll_stoInfo.setVisibility(View.GONE);
			CommonUtils.setTextForTV(tv_billInfo, invoiceName);
			if("1".equals(big_mark))
			{
				setPayType(payType);
			}
			else {
				// Non-bulk delivery always shows the fixed freight-on-delivery label, whatever
				// payType holds.
				tv_payType.setText("配送运费（上门收款）");
			}
		}
		else if("5".equals(payMethod))//仓库自提
		{
			tv_pickMethod.setText("仓库自提");
			rl_billInfo.setVisibility(View.GONE);
			ll_stoInfo.setVisibility(View.VISIBLE);
			CommonUtils.setTextForTV(tv_stoName, storageName);
			CommonUtils.setTextForTV(tv_stoContact, storageContacts);
			CommonUtils.setTextForTV(tv_stoPhone, storageMobile);
			CommonUtils.setTextForTV(tv_stoAdd, storageAddress);
			if("1".equals(big_mark))
			{
				setPayType(payType);
			}
			else {
				// Non-bulk pickup hides the pay type row entirely.
				tv_payType.setVisibility(View.GONE);
			}
		}
		CommonUtils.setTextForTV(tv_pickTime, deliveryDate);
	}

	/**
	 * Only codes "2", "3" and "4" set a label; "1" or any other value leaves tv_payType with its
	 * previous text.
	 */
	private void setPayType(String payType) {
		switch(payType)
		{
			case "2":
				tv_payType.setText("在线支付");
				break;
			case "3":
				tv_payType.setText("对公转账");
				break;
			case "4":
				tv_payType.setText("上门收款");
				break;
		}
	}

	private void initView()
	{
		tv_amount = (TextView) findViewById(R.id.tv_act_sto_order_detail_amount);
		mListView = (NoScrollListView) findViewById(R.id.lv_act_sto_order_detail);
		rl_arrow = (RelativeLayout) findViewById(R.id.rl_act_sto_order_detail_arrow);
		iv_arrow = (ImageView) findViewById(R.id.iv_act_sto_order_detail_arrow);

		tv_orderStatus = (TextView) findViewById(R.id.tv_act_sto_order_detail_status);
		tv_orderTime = (TextView) findViewById(R.id.tv_act_sto_order_detail_time);
		tv_orderNum = (TextView) findViewById(R.id.tv_act_sto_order_detail_num);

		tv_shopName = (TextView) findViewById(R.id.tv_act_sto_order_detail_shopName);
		tv_shopAdd = (TextView) findViewById(R.id.tv_act_sto_order_detail_shopAdd);
		tv_shopPhone = (TextView) findViewById(R.id.tv_act_sto_order_detail_phone);

		ll_pickMethod = (LinearLayout) findViewById(R.id.ll_act_sto_order_detail_pickMethod);
		tv_pickMethod = (TextView) findViewById(R.id.tv_act_sto_order_detail_pickMethod);
		tv_payType = (TextView) findViewById(R.id.tv_act_sto_order_detail_payMethod);

		tv_pickTime = (TextView) findViewById(R.id.tv_act_sto_order_detail_pickTime);
		tv_contactName = (TextView) findViewById(R.id.tv_act_sto_order_detail_contactName);
		tv_contactPhone = (TextView) findViewById(R.id.tv_act_sto_order_detail_contactPhone);

		ll_stoInfo = (LinearLayout) findViewById(R.id.ll_act_sto_order_detail_storageInfo);
		tv_stoName = (TextView) findViewById(R.id.tv_act_sto_order_detail_stoName);
		tv_stoContact = (TextView) findViewById(R.id.tv_act_sto_order_detail_stoContact);
		tv_stoPhone = (TextView) findViewById(R.id.tv_act_sto_order_detail_stoPhone);
		tv_stoAdd = (TextView) findViewById(R.id.tv_act_sto_order_detail_stoAdd);

		rl_billInfo = (RelativeLayout) findViewById(R.id.rl_act_sto_order_detail_billInfo);
		tv_billInfo = (TextView) findViewById(R.id.tv_act_sto_order_detail_billInfo);

		rl_button = (RelativeLayout) findViewById(R.id.rl_act_sto_order_detail_button);
		tv_paidMoney = (TextView) findViewById(R.id.tv_act_sto_order_detail_paidMoney);
		btn_cancel = (Button) findViewById(R.id.btn_act_sto_order_detail_cancelOrder);
		btn_confirm = (Button) findViewById(R.id.btn_act_sto_order_detail_rightOrder);
		ll_phone = (LinearLayout) findViewById(R.id.ll_act_sto_order_detail_phone);
		btn_pay = (Button) findViewById(R.id.btn_act_sto_detail_payOrder);
		ll_surplusTime = (LinearLayout) findViewById(R.id.ll_act_sto_order_detail_surplus_time);
		cdv_surplusTime = (CountdownView) findViewById(R.id.cdv_act_sto_order_detail_surplus_time);
		btn_take = (Button) findViewById(R.id.btn_act_sto_order_detail_takeOrder);
		ll_orderStatus = (LinearLayout) findViewById(R.id.ll_act_sto_order_detail_status);
		// The status row is always hidden here, and no other method makes it visible again.
		ll_orderStatus.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_act_sto_order_detail_takeOrder:

				// Any open dialog is dismissed before a new one is built, so a second tap never
				// leaves two collect dialogs stacked.
				if(null != dialog && dialog.isShowing())
				{
					dialog.dismiss();
				}
				// The message shows the freight amount, for example "收款12.50元"; btn1 only closes
				// the dialog and btn2 starts takeMoney.
				dialog = new MessageDialog(this, "", "取消", "确认收款", "收款"+freight+"元", true);
				dialog.show();

				dialog.setBtn1ClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(null != dialog && dialog.isShowing())
						{
							dialog.dismiss();
						}
					}
				});
				dialog.setBtn2ClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						takeMoney();
					}
				});

				break;

			case R.id.btn_act_sto_detail_payOrder:
				sendOrderInfo();
				break;

			case R.id.btn_act_sto_order_detail_cancelOrder:

				// 取消订单
				if(NetUtils.isNetworkConnected(StoOrderDetailMoreProviderActivity.this) && !TextUtils.isEmpty(orderId))
				{
					cancelOrder(orderId);
				}
				break;
			case R.id.btn_act_sto_order_detail_rightOrder:

				// 确认收货
				if(NetUtils.isNetworkConnected(StoOrderDetailMoreProviderActivity.this) && !TextUtils.isEmpty(orderId))
				{
					confirmGet(orderId);
				}
				break;

			case R.id.ll_act_sto_order_detail_phone:
				// Request code 333 links this request to requsetLocationSuccess and
				// requsetLocationFailed, which PermissionGen calls through
				// onRequestPermissionsResult.
				PermissionGen.with(StoOrderDetailMoreProviderActivity.this)
						.addRequestCode(333)
						.permissions(Manifest.permission.CALL_PHONE)
						.request();
				break;

			case R.id.rl_act_sto_order_detail_arrow:
				// Tag "down" means collapsed to subList; each tap swaps the tag, the arrow icon
				// and the adapter between the full list and the slice.
				String tag = (String) rl_arrow.getTag();
				if("down".equals(tag))
				{
					rl_arrow.setTag("up");
					iv_arrow.setImageResource(R.mipmap.order_detail_up);
					mAdapter = new OrderDetailAdapter(StoOrderDetailMoreProviderActivity.this, orderList, "purchase");
					mListView.setAdapter(mAdapter);
				}
				else
				{
					rl_arrow.setTag("down");
					iv_arrow.setImageResource(R.mipmap.order_detail_down);
					mAdapter = new OrderDetailAdapter(StoOrderDetailMoreProviderActivity.this, subList, "purchase");
					mListView.setAdapter(mAdapter);
				}
				break;
		}
	}

	/**
	 * Sends the collect-money confirmation; on success it dismisses the loading dialog, posts
	 * "reOrder" and "pay", and reloads the detail so the buttons follow the new status.
	 */
	private void takeMoney() {

		Map<String, ?> readData = spUtils.readData("meiyan");
		cid = (String) readData.get("cid");
		token = (String) readData.get("token");

		// A new loading dialog is only made when none is showing, so a re-run from reLoadMsg
		// reuses the one still open.
		if(null == loadDialog || !loadDialog.isShowing())
		{
			loadDialog = new LoadDialog(this, false, "正在确认收款...");
			loadDialog.show();
		}

		params = new MyHttpParams(StoOrderDetailMoreProviderActivity.this, "http://admin.orders.example:80/app_client/client.do", "user", "collect_money_confirm");
		params.addBodyParameter("cid", cid);
		params.addBodyParameter("token", token);
		params.addBodyParameter("orderId", orderId);

		x.http().get(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result)
			{
				LogUtil.e(result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					int res_code = jsonObject.getInt("res_code");
					String res_msg = jsonObject.getString("res_msg");

					if(1 == res_code)
					{
						if(null != loadDialog && loadDialog.isShowing())
						{
							loadDialog.dismiss();
						}

						EventBus.getDefault().post(new EventMsg("reOrder"));
						EventBus.getDefault().post(new EventMsg("pay"));
						WindowUtils.showMsg(StoOrderDetailMoreProviderActivity.this, "收款成功");
						getOrderDetail();
					}
					else if(0 == res_code)
					{
						WindowUtils.showMsg(StoOrderDetailMoreProviderActivity.this, res_msg);
						if(null != loadDialog && loadDialog.isShowing())
						{
							loadDialog.dismiss();
						}
					}
					else
					{
						// The reload path leaves the loading dialog open; when reLoadMsg runs
						// takeMoney again, the check above keeps that same dialog.
						NetUtils.reLoadingTag(StoOrderDetailMoreProviderActivity.this, spUtils, TAKE_MONEY);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				if(null != loadDialog && loadDialog.isShowing())
				{
					loadDialog.dismiss();
				}
				// Network errors close the loading dialog and ask the user to try again; nothing
				// is retried automatically.
				WindowUtils.showMsg(StoOrderDetailMoreProviderActivity.this, "收款确认失败，请重试");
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
	 * 发送支付信息
	 */
	public void sendOrderInfo() {
		// 跳转到支付页面
		Intent intent = new Intent(this, PayOrderActivity.class);
		// The amount sent matches what setPrice displays: copeMoney for bulk orders, freight
		// otherwise.
		if("1".equals(big_mark))
		{
			intent.putExtra("paidMoney", copeMoney);
		}
		else
		{
			intent.putExtra("paidMoney", freight);
		}
		intent.putExtra("id", orderId);
		intent.putExtra("serialNo", serialNo);
		intent.putExtra("payMethod", payMethod);
		startActivity(intent);
	}

	/**
	 * 确认收货
	 */
	private void confirmGet(String orderId) {
		// Confirms receipt; on success it toasts the server message, posts "updateStoOrder" and
		// closes this activity through AppManager, so no reload happens here.
		Map<String, ?> readData = spUtils.readData("meiyan");
		cid = (String) readData.get("cid");
		token = (String) readData.get("token");

		MyHttpParams params = new MyHttpParams(StoOrderDetailMoreProviderActivity.this, "http://admin.orders.example:80/app_client/client.do", "stock", "receive_confirm");
		params.addBodyParameter("cid", cid);
		params.addBodyParameter("token", token);
		params.addBodyParameter("orderId", orderId);

		x.http().get(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result)
			{
				LogUtil.e(result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					int res_code = jsonObject.getInt("res_code");
					String res_msg = jsonObject.getString("res_msg");

					if(1 == res_code)
					{
						Toast.makeText(StoOrderDetailMoreProviderActivity.this, res_msg, Toast.LENGTH_SHORT).show();
						EventBus.getDefault().post(new EventMsg("updateStoOrder"));
						AppManager.getAppManager().finishActivity(StoOrderDetailMoreProviderActivity.this);
					}
					else if(0 == res_code)
					{
						Toast.makeText(StoOrderDetailMoreProviderActivity.this, res_msg, Toast.LENGTH_SHORT).show();
					}
					else
					{
						// CONFIRM_GET lets reLoadMsg re-run confirmGet with the orderId field
						// after a reload.
						NetUtils.reLoadingTag(StoOrderDetailMoreProviderActivity.this, spUtils, CONFIRM_GET);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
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
	 * Runs after CALL_PHONE is granted and dials the number held in the company_phone string
	 * resource through an ACTION_CALL intent.
	 */
	@PermissionSuccess(requestCode = 333)
	public void requsetLocationSuccess()
	{
		String telNum = getResources().getString(R.string.company_phone);
		Intent intent = new Intent();
		intent.setAction("android.intent.action.CALL");
		intent.setData(Uri.parse("tel:" + telNum));
		startActivity(intent);
	}

	@PermissionFail(requestCode = 333)
	public void requsetLocationFailed()
	{
		Toast.makeText(this, "请允许拨打电话", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Forwards the system result to PermissionGen so it can call the method annotated for
		// request code 333.
		PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}

	private void cancelOrder(String orderId) {
		// Cancels the order with the same success handling as confirmGet: toast, "updateStoOrder"
		// event, then close.
		Map<String, ?> readData = spUtils.readData("meiyan");
		cid = (String) readData.get("cid");
		token = (String) readData.get("token");

		MyHttpParams params = new MyHttpParams(StoOrderDetailMoreProviderActivity.this, "http://admin.orders.example:80/app_client/client.do", "stock", "stock_order_cancel");
		params.addBodyParameter("cid", cid);
		params.addBodyParameter("token", token);
		params.addBodyParameter("orderId", orderId);

		x.http().get(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result)
			{
				LogUtil.e(result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					int res_code = jsonObject.getInt("res_code");
					String res_msg = jsonObject.getString("res_msg");

					if(1 == res_code)
					{
						Toast.makeText(StoOrderDetailMoreProviderActivity.this, res_msg, Toast.LENGTH_SHORT).show();
						EventBus.getDefault().post(new EventMsg("updateStoOrder"));
						AppManager.getAppManager().finishActivity(StoOrderDetailMoreProviderActivity.this);
					}
					else if(0 == res_code)
					{
						Toast.makeText(StoOrderDetailMoreProviderActivity.this, res_msg, Toast.LENGTH_SHORT).show();
					}
					else
					{
						NetUtils.reLoadingTag(StoOrderDetailMoreProviderActivity.this, spUtils, CANCLE_ORDER);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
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
	 * 消息处理
	 */
	@Subscribe
	public void reLoadMsg(EventMsg eventMsg)
	{
		// The tag is only used for "reload_suc"; the other messages act the same whichever request
		// failed.
		int tag = eventMsg.getTag();
		String msg = eventMsg.getMsg();

		switch(msg)
		{
			case "reload_fail":
				// 请求超时
				Toast.makeText(this, "请求超时", Toast.LENGTH_SHORT).show();
				break;

			case "user_clean":
				// 清除用户登录状态
				AppManager.getAppManager().userClean(this);
				break;

			// Runs the request whose tag matches again; confirmGet and cancelOrder receive the
			// orderId field, which stays set for the life of the activity.
			case "reload_suc":
				if(GET_DETAIL == tag)
				{
					getOrderDetail();
				}
				else if(CONFIRM_GET == tag)
				{
					confirmGet(orderId);
				}
				else if(CANCLE_ORDER == tag)
				{
					cancelOrder(orderId);
				}
				else if(TAKE_MONEY == tag)
				{
					takeMoney();
				}
				break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Page tracking start and end are paired in onResume and onPause under the same pageName.
		MobclickAgent.onPageStart(pageName);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd(pageName);
	}

	/**
	 * Page name reported to MobclickAgent; onResume and onPause must use this same value so each
	 * start pairs with its end.
	 */
	String pageName = "StoOrderDetailMoreProviderActivity_仓储订单详情";
}
