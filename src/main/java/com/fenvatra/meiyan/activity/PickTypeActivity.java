/*
 * Lets the user choose how an order is delivered, how it is paid and when it arrives, then returns
 * these choices to the calling screen. Delivery mode (home delivery or warehouse pickup) and
 * payment type each use a group of image buttons in which the disabled button marks the current
 * choice; payment types also swap fragments in one container. A calendar popup sets a date and a
 * morning or afternoon slot, limited by the current hour and the delivery mode. The confirm button
 * returns payMethod, deliveryDate, payType and, for payType "4", the cashId last received over the
 * EventBus.
 */
package com.fenvatra.meiyan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.fragment.DGZZFragment;
import com.fenvatra.meiyan.fragment.SMSKFragment;
import com.fenvatra.meiyan.fragment.ZXZFFragment;
import com.fenvatra.meiyan.model.PayType;
import com.fenvatra.meiyan.net.MyHttpParams;
import com.fenvatra.meiyan.utils.AppManager;
import com.fenvatra.meiyan.utils.CommonUtils;
import com.fenvatra.meiyan.utils.DateUtils;
import com.fenvatra.meiyan.utils.SPUtils;
import com.fenvatra.meiyan.utils.WindowUtils;
import com.fenvatra.meiyan.view.MonthDateView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.util.LogUtil;

/**
 * 提货方式选择界面
 */
public class PickTypeActivity extends BaseActivity implements View.OnClickListener {

	/** ImageButton：送货上门，双面收款，在线支付，店对店自转，仓储提货 */
	private ImageButton ib_shsm, ib_smsk, ib_zxzf, ib_dgzz, ib_ccth;
	/** TextView：到货时间 */
	private TextView tv_date;
	/** ImageView：打开日历选择时间按钮 */
	private ImageView iv_date;
	/** 提交 */
	private Button btn_confirm;
	/** 日历选择方式 */
	private PopupWindow window;
	private TextView tv_popup_date;
	private MonthDateView monthDateView;
	private LinearLayout ll_am, ll_pm, ll_payType, ll_payMethod;
	private CheckBox cb_am, cb_pm;
	private RelativeLayout rl_arrowLeft, rl_arrowRight;
	private TextView tv_timePick;
	/**
	 * time is one of the two fixed slot strings, or "" when no slot is chosen; date is
	 * year-month-day without zero padding and starts as today.
	 */
	private String time, date;// 选择的配送时间：时间段和日期
	private Button btn_popup_confirm; // popup中确定按钮
	/** 订单配送时间 */
	private String deliveryDate;
	/** 支付方式 */
	private String payMethod = "4";
	/** 双面收款方式对应的id */
	private String cashId;
	/** 判断是否是仓库自提 */
	private boolean isCkzt;
	/** 请求参数 */
	private String client_object = "operater", client_action = "get_operater";
	/** 选中的Fragment界面 */
	private Fragment fragment_smsk, fragment_zxzf, fragment_dgzz;
	private MyHttpParams params;
	/** 当月和下月可选择的日期 */
	private List<Integer> thisDaysCanSelect, nextDaysCanSelect;
	/** 当前大类标识 */
	private String big_mark;
	private SPUtils utils;
	/**
	 * vipMark holds the "is_vip" preference; the value "1" hides the payment-method row in
	 * initView and whenever home delivery is picked.
	 */
	private String vipMark;
	private FragmentManager mFragmentManager;
	/** 支付类型 */
	private String payType = "4";
	/** 是否能门店自提 */
	private boolean canPickUpSelf;
	/** umeng页面统计 */
	String pageName = "PickTypeActivity_提货方式";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pick_type);
		setTitle("支付及配送方式");

		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);

		Intent intent = getIntent();
		if (intent != null) {
			deliveryDate = intent.getStringExtra("deliveryDate");
			big_mark = intent.getStringExtra("big_mark");
			// canPickUpSelf defaults to true, so the warehouse-pickup button is shown unless the
			// caller passes false.
			canPickUpSelf = intent.getBooleanExtra("canPickUpSelf", true);
		}
		utils = SPUtils.getInstance(this);
		Map<String, ?> readData = utils.readData("meiyan");
		vipMark = (String) readData.get("is_vip");
		// cashId starts as the stored "collectId" and is replaced by onEvent when an operator
		// entity is posted.
		cashId = (String) readData.get("collectId");// 收款人应答前为登录时的收款人
		// One is added to getCurrentMonth, the same way onClickOnDate adds one to the calendar's
		// selected month, so both produce the same month numbering.
		date = new StringBuilder().append(DateUtils.getCurrentYear()).append("-").append(DateUtils.getCurrentMonth() + 1).append("-").append(DateUtils.getCurrentDay()).toString();
		// initView must run first, because initData and initEvent use the buttons it looks up.
		initView();
		initData();
		setIsLoadSuc(true);
		initEvent();
	}

	private void initData() {
		mFragmentManager = getSupportFragmentManager();
		// All payment buttons are re-enabled, then the two-sided collection button is disabled to
		// show it as chosen, matching the default payType "4".
		clearPayType();
		ib_smsk.setEnabled(false);
		showFragment(1);// 双面收款
	}

	// 控制界面选择Fragement
	public void showFragment(int selectFragment) {
		// Every existing fragment is hidden, then the requested one is shown or, on first use,
		// created and added to the payType container. Fragments are kept once created. A value
		// other than 1 to 3 leaves all of them hidden.
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		// 隐藏所有的Fragment
		hideFragments(transaction);
		switch (selectFragment) {
		case 1:// 双面收款
			if (fragment_smsk != null) {
				transaction.show(fragment_smsk);
			} else {
				fragment_smsk = new SMSKFragment();
				transaction.add(R.id.ll_act_pick_type_payType, fragment_smsk);
			}
			break;
		case 2:// 在线支付
			if (fragment_zxzf != null) {
				transaction.show(fragment_zxzf);
			} else {
				fragment_zxzf = new ZXZFFragment();
				transaction.add(R.id.ll_act_pick_type_payType, fragment_zxzf);
			}
			break;
		case 3:// 店对店自转
			if (fragment_dgzz != null) {
				transaction.show(fragment_dgzz);
			} else {
				fragment_dgzz = new DGZZFragment();
				transaction.add(R.id.ll_act_pick_type_payType, fragment_dgzz);
			}
			break;
		}
		transaction.commit();
	}

	// 隐藏所有的fragment
	public void hideFragments(FragmentTransaction ft) {
		if (fragment_smsk != null)
			ft.hide(fragment_smsk);
		if (fragment_zxzf != null)
			ft.hide(fragment_zxzf);
		if (fragment_dgzz != null)
			ft.hide(fragment_dgzz);
	}

	// 清空支付方式选择状态
	private void clearPayType() {
		// A disabled button marks the selected type, so clearing means enabling all three; callers
		// then disable the chosen one.
		ib_smsk.setEnabled(true);
		ib_zxzf.setEnabled(true);
		ib_dgzz.setEnabled(true);
	}

	/** 监听初始化 */
	private void initEvent() {
		ib_shsm.setOnClickListener(this);
		ib_ccth.setOnClickListener(this);
		iv_date.setOnClickListener(this);

		ib_smsk.setOnClickListener(this);
		ib_zxzf.setOnClickListener(this);
		ib_dgzz.setOnClickListener(this);

		btn_confirm.setOnClickListener(this);
	}

	/** 控件初始化 */
	private void initView() {
		ib_shsm = (ImageButton) findViewById(R.id.ib_act_pick_type_shsm);
		ib_ccth = (ImageButton) findViewById(R.id.ib_act_pick_type_ccth);
		// 默认为送货上门方式
		ib_shsm.setEnabled(false);
		// Home delivery starts selected and pickup selectable, matching the defaults payMethod "4"
		// and isCkzt false.
		ib_ccth.setEnabled(true);

		tv_date = (TextView) findViewById(R.id.tv_act_pick_type_time);
		CommonUtils.setTextForTV(tv_date, deliveryDate);
		iv_date = (ImageView) findViewById(R.id.iv_act_pick_type_time);

		btn_confirm = (Button) findViewById(R.id.btn_act_pick_type);

		ib_smsk = (ImageButton) findViewById(R.id.ib_act_pick_type_smsk);
		ib_zxzf = (ImageButton) findViewById(R.id.ib_act_pick_type_zxzf);
		ib_dgzz = (ImageButton) findViewById(R.id.ib_act_pick_type_dgzz);

		ll_payType = (LinearLayout) findViewById(R.id.ll_act_pick_type_payType);
		ll_payMethod = (LinearLayout) findViewById(R.id.ll_act_pick_type_payMethod);

		if (!canPickUpSelf)
			ib_ccth.setVisibility(View.GONE);

		if (vipMark.equals("1"))// vip不可见
			ll_payMethod.setVisibility(View.GONE);
		else
			ll_payMethod.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		if (v == null)
			return;
		switch (v.getId()) {
		case R.id.ib_act_pick_type_shsm:// 送货上门
			// Switching mode clears the chosen date because the allowed slots differ by mode in
			// setCurrentTime; home delivery goes with payMethod "4" and isCkzt false.
			clearPickStatus();
			ib_shsm.setEnabled(false);
			deliveryDate = "";
			CommonUtils.setTextForTV(tv_date, deliveryDate);
			if (vipMark.equals("1"))// vip不可见
				ll_payMethod.setVisibility(View.GONE);
			else
				ll_payMethod.setVisibility(View.VISIBLE);
			isCkzt = false;
			payMethod = "4";
			break;
		case R.id.ib_act_pick_type_ccth:// 仓储提货
			// Pickup uses payMethod "5", sets isCkzt so prompts and slot limits follow the pickup
			// rules, and hides the payment-method row for every user.
			clearPickStatus();
			ib_ccth.setEnabled(false);
			deliveryDate = "";
			CommonUtils.setTextForTV(tv_date, deliveryDate);
			ll_payMethod.setVisibility(View.GONE);
			isCkzt = true;
			payMethod = "5";
			break;
		case R.id.ib_act_pick_type_smsk:// 双面收款
			// Each payment button enables all three, disables the chosen one, shows its fragment
			// and sets payType to "4", "2" or "3".
			clearPayType();
			ib_smsk.setEnabled(false);
			showFragment(1);// 双面收款
			payType = "4";
			break;
		case R.id.ib_act_pick_type_zxzf:// 在线支付
			clearPayType();
			ib_zxzf.setEnabled(false);
			showFragment(2);// 在线支付
			payType = "2";
			break;
		case R.id.ib_act_pick_type_dgzz:// 店对店自转
			clearPayType();
			ib_dgzz.setEnabled(false);
			showFragment(3);// 店对店自转
			payType = "3";
			break;
		case R.id.iv_act_pick_type_time:// 日历选择时间按钮
			showCalender();
			break;
		case R.id.btn_act_pick_type:// 提交
			// Submitting needs a date with a slot; the prompt wording depends on whether pickup is
			// chosen.
			if (TextUtils.isEmpty(deliveryDate)) {
				if (isCkzt)
					Toast.makeText(this, "请选择提货时间", Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(this, "请选择配送时间", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent();
			intent.putExtra("payMethod", payMethod);
			intent.putExtra("deliveryDate", deliveryDate);
			// cashId is sent only with payType "4". It is whatever onEvent last stored, or the
			// login's collector before that.
			if ("4".equals(payType))// 双面收款需要传入cashId
				intent.putExtra("cashId", cashId);
			intent.putExtra("payType", payType);
			setResult(RESULT_OK, intent);
			AppManager.getAppManager().finishActivity(this);
			break;
		case R.id.btn_popup_calender:// 确定选择时间
			LogUtil.e(date + "    " + time);
			// Only the selected day number is checked, against both this month's and next month's
			// selectable days; the slot is checked second. On success deliveryDate becomes the
			// date, a space and the slot, for example the date followed by " 14:00-18:00".
			if (TextUtils.isEmpty(date) || (!thisDaysCanSelect.contains(monthDateView.getmSelDay()) && !nextDaysCanSelect.contains(monthDateView.getmSelDay()))) {
				if (isCkzt)
					Toast.makeText(this, "请选择提货日期", Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(this, "请选择配送日期", Toast.LENGTH_SHORT).show();
				return;
			} else if (TextUtils.isEmpty(time)) {
				if (isCkzt)
					Toast.makeText(this, "请选择提货时间", Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(this, "请选择配送时间", Toast.LENGTH_SHORT).show();
				return;
			}
			deliveryDate = date + " " + time;
			window.dismiss();
			CommonUtils.setTextForTV(tv_date, deliveryDate);
			break;
		case R.id.rl_calender_arrow_left:// 上个月按钮
			// Going back to the current month swaps the arrows, clears the slot and applies
			// today's hour limits again.
			rl_arrowLeft.setVisibility(View.GONE);
			rl_arrowRight.setVisibility(View.VISIBLE);
			// 左滑动事件
			monthDateView.onLeftClick();
			// 设置当前时间显示
			setCurrentTime();
			cb_am.setChecked(false);
			cb_pm.setChecked(false);
			time = "";
			break;
		case R.id.rl_calender_arrow_right:// 下个月按钮
			rl_arrowRight.setVisibility(View.GONE);
			rl_arrowLeft.setVisibility(View.VISIBLE);
			// 右滑动事件
			monthDateView.onRightClick();
			// Both slots are shown for the next month, since the hour limits apply only to today.
			ll_am.setVisibility(View.VISIBLE);
			ll_pm.setVisibility(View.VISIBLE);
			cb_am.setChecked(false);
			cb_pm.setChecked(false);
			time = "";
			break;
		case R.id.cb_popup_calender_am:// 时间段：上午
			// The two check boxes act as a radio pair: the chosen one is checked and disabled so a
			// second tap cannot uncheck it, and the other is cleared and enabled.
			cb_am.setChecked(true);
			cb_am.setEnabled(false);
			cb_pm.setChecked(false);
			cb_pm.setEnabled(true);
			time = "06:00-12:00";
			break;
		case R.id.cb_popup_calender_pm:// 时间段：下午
			cb_am.setChecked(false);
			cb_pm.setChecked(true);
			cb_am.setEnabled(true);
			cb_pm.setEnabled(false);
			time = "14:00-18:00";
			break;
		}
	}

	/** 点击选择日期弹出框 */
	private void showCalender() {
		// A new popup is inflated on every opening, focusable, centered and with the window
		// dimmed. initPopupView must run before initPopupEvent, which sets listeners on the views
		// it finds.
		View view = LayoutInflater.from(this).inflate(R.layout.layout_popup_calender, null);
		window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		window.setAnimationStyle(R.style.mypopupwindow_anim_style);
		window.showAtLocation(view, Gravity.CENTER, 0, 0);
		WindowUtils.setWindowDark(this, window);
		initPopupView(view);
		// 设置popupWindow按钮点击事件
		initPopupEvent();
	}

	private void initPopupEvent() {
		rl_arrowLeft.setOnClickListener(this);
		rl_arrowRight.setOnClickListener(this);
		ll_am.setOnClickListener(this);
		ll_pm.setOnClickListener(this);
		cb_am.setOnClickListener(this);
		cb_pm.setOnClickListener(this);
		btn_popup_confirm.setOnClickListener(this);
		// 添加事件至Calendar
		monthDateView.setDateClick(new MonthDateView.DateClick() {
			@Override
			public void onClickOnDate() {
				// Choosing a day clears the slot. When its day number equals today's, the hour
				// limits apply; otherwise both slots are shown and the tip is hidden.
				date = monthDateView.getmSelYear() + "-" + (monthDateView.getmSelMonth() + 1) + "-" + monthDateView.getmSelDay();
				cb_am.setChecked(false);
				cb_pm.setChecked(false);
				time = "";
				if (DateUtils.getCurrentDay() == monthDateView.getmSelDay())
					setCurrentTime();
				else {
					ll_am.setVisibility(View.VISIBLE);
					ll_pm.setVisibility(View.VISIBLE);
					tv_timePick.setVisibility(View.GONE);
				}
			}
		});
	}

	// 初始化弹出框布局
	private void initPopupView(View view) {
		rl_arrowLeft = (RelativeLayout) view.findViewById(R.id.rl_calender_arrow_left);
		rl_arrowRight = (RelativeLayout) view.findViewById(R.id.rl_calender_arrow_right);
		tv_popup_date = (TextView) view.findViewById(R.id.tv_calender_date);
		tv_timePick = (TextView) view.findViewById(R.id.tv_time_tip);
		monthDateView = (MonthDateView) view.findViewById(R.id.mdv_popup_calender);
		ll_am = (LinearLayout) view.findViewById(R.id.ll_popup_calender_am);
		ll_pm = (LinearLayout) view.findViewById(R.id.ll_popup_calender_pm);
		cb_am = (CheckBox) view.findViewById(R.id.cb_popup_calender_am);
		cb_pm = (CheckBox) view.findViewById(R.id.cb_popup_calender_pm);
		// 弹出框底部确定按钮
		btn_popup_confirm = (Button) view.findViewById(R.id.btn_popup_calender);

		monthDateView.setTextView(tv_popup_date, null);
		thisDaysCanSelect = monthDateView.getThisDaysCanSelect();
		nextDaysCanSelect = monthDateView.getNextDaysCanSelect();

		rl_arrowLeft.setVisibility(View.GONE);
		// The popup opens on the current month, so the left arrow starts hidden. The right arrow
		// appears when the list is null or has fewer than seven days: with five selectable days
		// left it is shown, with ten it is hidden.
		if (thisDaysCanSelect == null || thisDaysCanSelect.size() < 7)// 本月可选天数少于7天，需要显示查看下月
			rl_arrowRight.setVisibility(View.VISIBLE);
		else
			// 不少于7天则隐藏右侧按钮
			rl_arrowRight.setVisibility(View.GONE);
	}

	/** 设置当前时间显示 */
	private void setCurrentTime() {
		// This limits today's slots by the hour. Pickup offers both slots before 12, the afternoon
		// only from 12 to 17, and from 18 a tip to choose another day. Delivery offers both before
		// 11, the afternoon only from 11 to 14, and from 15 the tip. At hour 16 only pickup still
		// offers the afternoon.
		int hour = DateUtils.getHour();
		LogUtil.e(hour + "-------------");
		if (isCkzt) {// 仓库自提
			if (hour < 12) {// 开放配送时间段：上午 、下午
				ll_am.setVisibility(View.VISIBLE);
				ll_pm.setVisibility(View.VISIBLE);
				tv_timePick.setVisibility(View.GONE);
			} else if (hour >= 12 && hour < 18) {// 开放配送时间段：下午
				ll_am.setVisibility(View.GONE);
				ll_pm.setVisibility(View.VISIBLE);
				tv_timePick.setVisibility(View.GONE);
			} else if (hour >= 18) {// 提示：请选择次日
				ll_am.setVisibility(View.GONE);
				ll_pm.setVisibility(View.GONE);
				tv_timePick.setVisibility(View.VISIBLE);
			}
		} else {
			if (hour < 11) {// 开放配送时间段：上午 、下午
				ll_am.setVisibility(View.VISIBLE);
				ll_pm.setVisibility(View.VISIBLE);
				tv_timePick.setVisibility(View.GONE);
			} else if (hour >= 11 && hour < 15) {// 开放配送时间段：下午
				ll_am.setVisibility(View.GONE);
				ll_pm.setVisibility(View.VISIBLE);
				tv_timePick.setVisibility(View.GONE);
			} else if (hour >= 15) {// 提示：请选择次日
				ll_am.setVisibility(View.GONE);
				ll_pm.setVisibility(View.GONE);
				tv_timePick.setVisibility(View.VISIBLE);
			}
		}
	}

	// 重置配送方式选择状态
	private void clearPickStatus() {
		// Both mode buttons are enabled so the caller can disable the chosen one.
		ib_ccth.setEnabled(true);
		ib_shsm.setEnabled(true);
	}

	/** 双面收款方式获取支付方式id */
	@Subscribe
	public void onEvent(PayType.OperatorEntity operatorEntity) {
		// A null event is ignored, keeping the previous cashId.
		if (operatorEntity != null)
			cashId = operatorEntity.getCashId();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops the bus from calling onEvent on a destroyed screen.
		EventBus.getDefault().unregister(this);
	}

	/** umeng页面统计 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(pageName);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(pageName);
	}

}
