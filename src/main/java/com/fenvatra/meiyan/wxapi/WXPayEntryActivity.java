/*
 * Result screen for a WeChat payment: the SDK hands the launching intent to this activity, which
 * gets the payment response in onResp. A successful payment loads the saved order id and serial
 * number and shows the number. A cancel closes the screen. The order-detail button and onDestroy
 * both close checkout screens through AppManager. Page timing is sent to MobclickAgent.
 */
package com.fenvatra.meiyan.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.activity.BaseActivity;
import com.fenvatra.meiyan.activity.ConfirmOrderActivity;
import com.fenvatra.meiyan.activity.ConfirmPickOrderActivity;
import com.fenvatra.meiyan.activity.NewGoodsDetailActivity;
import com.fenvatra.meiyan.activity.PayOrderActivity;
import com.fenvatra.meiyan.activity.PurOrderDetailActivity;
import com.fenvatra.meiyan.activity.StorageDetailActivity;
import com.fenvatra.meiyan.activity.StoragePickActivity;
import com.fenvatra.meiyan.fragment.ZXZFFragment;
import com.fenvatra.meiyan.utils.AppManager;
import com.fenvatra.meiyan.utils.CommonUtils;
import com.fenvatra.meiyan.utils.SPUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import org.xutils.common.util.LogUtil;

/**
 * Description:微信支付后回调界面
 */
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler{
	private TextView tv_orderStatus, tv_orderNum, tv_payTypeTips;
	private Button btn_orderDetail;
	private LinearLayout ll_payTips;
	private FragmentManager manager;
	private IWXAPI api;
	private String id;
	private String serialNo;
	/**
	 * Page name used for the MobclickAgent start and end calls in onResume and onPause.
	 */
	String pageName = "WXPayEntryActivity_微信支付成功";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wxpay_entry);
		// The API must exist before handleIntent below, which dispatches the intent to onReq or
		// onResp on this activity.
		api = WXAPIFactory.createWXAPI(this, "WX_APP_ID");
		manager = getSupportFragmentManager();
		initView();
		api.handleIntent(getIntent(), this);
		btn_orderDetail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// id stays null until a successful response runs initData, so taps before that do
				// nothing.
				if(!TextUtils.isEmpty(id)){
					Intent intent = new Intent(WXPayEntryActivity.this,PurOrderDetailActivity.class);
					intent.putExtra("orderId",id);
					startActivity(intent);
					// This screen and three checkout screens are closed once the detail screen has
					// been started.
					AppManager.getAppManager().finishActivity(WXPayEntryActivity.this);
					AppManager.getAppManager().finishActivity(ConfirmOrderActivity.class);
					AppManager.getAppManager().finishActivity(NewGoodsDetailActivity.class);
					AppManager.getAppManager().finishActivity(PayOrderActivity.class);
				}
			}
		});

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent keeps getIntent current when the activity is reused for a
		// later response.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		
	}

	@Override
	public void onResp(BaseResp resp) {
		LogUtil.e("onPayFinish,errCode=" +resp.errCode);
		LogUtil.e("onPayFinish,errStr=" +resp.errStr);

		// 5: 微信支付的回调类型
		if (resp.getType() == 5) {
			switch (resp.errCode) {
				case BaseResp.ErrCode.ERR_OK:
					setTitle("订单成功");
					initData();
					break;
				case BaseResp.ErrCode.ERR_USER_CANCEL:// 用户取消
					AppManager.getAppManager().finishActivity();
					break;
				
			}
		}
	}
	private void initData() {
		// Both values come from the "meiyan" store read through SPUtils; a missing key gives null.
		Map<String, ?> map = SPUtils.getInstance(this).readData("meiyan");
		id = (String) map.get("orderId");
		serialNo = (String) map.get("serialNo");
		CommonUtils.setTextForTV(tv_orderNum, serialNo);

	}

	private void initView() {
		tv_orderStatus = (TextView) findViewById(R.id.tv_act_wxpay_succ_orderStatus);
		tv_orderNum = (TextView) findViewById(R.id.tv_act_wxpay_succ_orderNum);
		tv_payTypeTips = (TextView) findViewById(R.id.tv_act_wxpay_succ_orderTips);
		ll_payTips = (LinearLayout) findViewById(R.id.ll_act_wxpay_succ_payType);
		btn_orderDetail = (Button) findViewById(R.id.btn_act_wxpay_succ_orderDetail);
		
		FragmentTransaction transaction = manager.beginTransaction();
		// The pay-type area is filled with a fresh ZXZFFragment each time the view is set up.
		transaction.replace(R.id.ll_act_wxpay_succ_payType,new ZXZFFragment());
		transaction.commit();
	}

	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onPageStart(pageName);
	}

	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPageEnd(pageName);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Whenever this screen is destroyed, it also asks AppManager to close the six order and
		// storage screens listed.
		AppManager.getAppManager().finishActivity(PayOrderActivity.class);
		AppManager.getAppManager().finishActivity(ConfirmOrderActivity.class);
		AppManager.getAppManager().finishActivity(NewGoodsDetailActivity.class);
		AppManager.getAppManager().finishActivity(ConfirmPickOrderActivity.class);	
		AppManager.getAppManager().finishActivity(StoragePickActivity.class);
		AppManager.getAppManager().finishActivity(StorageDetailActivity.class);
	}
}
