/*
 * Shows the shop's pickup-person list and reloads it after changes made on other screens. onCreate
 * reads the shop id from the intent and starts a load. getPickPersonList fetches the list with the
 * stored cid and token, and setData binds the result to a new adapter in manage mode or shows an
 * empty view. updateList receives EventBus status strings posted after an add, edit, delete,
 * set-default or re-login, and reloads the list with a result message. The adapter is registered
 * on the bus alongside the activity, and both are unregistered in onDestroy.
 */
package com.fenvatra.meiyan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.adapter.PickPersonAdapter;
import com.fenvatra.meiyan.event.EventMsg;
import com.fenvatra.meiyan.model.PickPerson;
import com.fenvatra.meiyan.net.MyHttpParams;
import com.fenvatra.meiyan.utils.AppManager;
import com.fenvatra.meiyan.utils.NetUtils;
import com.fenvatra.meiyan.utils.SPUtils;
import com.fenvatra.meiyan.utils.WindowUtils;
import com.fenvatra.meiyan.widget.LoadDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.x;

/**
 * 管理收提货人界面
 */
public class PickPersonManageActivity extends BaseActivity {
	private ListView mListView;
	private PickPersonAdapter mAdapter;
	private List<PickPerson.TakeGoodsInfoEntity> mList;// 提货人集合
	private MyHttpParams params;
	private SPUtils spUtils;
	private Button btn_add;
	private LoadDialog dialog;
	private TextView tv_right;
	/**
	 * client_object and client_action are passed to MyHttpParams and select the server operation
	 * that returns the pickup-person list.
	 */
	private String client_object = "stock";
	private String client_action = "get_shop_taker_list";
	private String cid;
	private String shopId;
	private String token;
	/**
	 * Only updateList assigns this, always to true, so once a change event arrives every later
	 * load shows its message in onFinished.
	 */
	private boolean isRefresh;// 是否刷新列表
	private int selectPositon = -1;

	/** umeng页面统计 */
	String pageName = "PickPersonManageActivity_管理收提货人信息";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pick_person);

		// Registration is guarded because EventBus throws if the same subscriber is registered
		// twice.
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);

		setTitle("收提货人信息管理");

		Intent intent = getIntent();
		if (intent != null) {
			shopId = intent.getStringExtra("shopId");
		}
		spUtils = SPUtils.getInstance(this);

		btn_add = (Button) findViewById(R.id.btn_act_pick_person_add);
		// The button stays disabled until the first response reaches onSuccess, so adding cannot
		// start before the list has loaded.
		btn_add.setEnabled(false);
		mListView = (ListView) findViewById(R.id.lv_act_pick_person);
		getPickPersonList("");
		btn_add.setOnClickListener(new View.OnClickListener() {// 添加收提货人信息

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(PickPersonManageActivity.this, AddPickPersonActivity.class);
						intent.putExtra("shopId", shopId);
						intent.putExtra("from", "add");
						startActivity(intent);
					}
				});
	}

	// 从网络获取收提货人信息列表
	private void getPickPersonList(final String refreshMsg) {
		// The loading dialog is built once and then reused by later loads.
		if (!isRefresh && dialog == null)
			dialog = new LoadDialog(this, false, "正在加载...");
		if (!dialog.isShowing()) {
			dialog.show();
		}
		// cid and token are read from the "meiyan" preferences on every call, so a new login
		// stored there is used by the next reload.
		Map<String, ?> readData = spUtils.readData("meiyan");
		cid = (String) readData.get("cid");
		token = (String) readData.get("token");
		params = new MyHttpParams(this, "http://admin.shop.example:80/app/client.do", client_object, client_action);
		params.addBodyParameter("cid", cid);
		params.addBodyParameter("token", token);
		params.addBodyParameter("shopId", shopId);
		LogUtil.e(params.toString());
		x.http().get(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				LogUtil.e(result);
				Gson gson = new Gson();
				PickPerson pickPerson = gson.fromJson(result, PickPerson.class);
				btn_add.setEnabled(true);// 收到响应后才可点击
				// A res_code of 1 means success, 0 means failure with a server message, and any
				// other value goes to NetUtils.reLoading. The dialog is dismissed on 1 and 0.
				int res_code = pickPerson.getRes_code();
				if (1 == res_code) {// 请求成功后关闭对话框
					if (dialog != null && dialog.isShowing())
						dialog.dismiss();
					List<PickPerson.TakeGoodsInfoEntity> takeGoodsInfo = pickPerson.getTakeGoodsInfo();
					setData(takeGoodsInfo);
					BaseActivity.setIsLoadSuc(true);
				} else if (0 == res_code) {// 请求失败
					if (dialog != null && dialog.isShowing())
						dialog.dismiss();
					Toast.makeText(PickPersonManageActivity.this, pickPerson.getRes_msg(), Toast.LENGTH_SHORT).show();
				} else {
					NetUtils.reLoading(PickPersonManageActivity.this, spUtils);
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
				// On error or cancel the dialog is closed and the load is still marked finished;
				// the list keeps its previous contents.
				BaseActivity.setIsLoadSuc(true);
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
				BaseActivity.setIsLoadSuc(true);
			}

			@Override
			public void onFinished() {
				// onFinished runs after success, error or cancel alike, so a refresh message such
				// as "添加成功" is shown even when the reload failed.
				if (isRefresh)
					WindowUtils.showMsg(PickPersonManageActivity.this, refreshMsg);
			}
		});
	}

	// 根据不同情况设置listview数据
	private void setData(List<PickPerson.TakeGoodsInfoEntity> takeGoodsInfo) {
		if (takeGoodsInfo != null && takeGoodsInfo.size() != 0) {// 列表有数据
			mList = takeGoodsInfo;
			// The old adapter is unregistered before it is replaced, so only the adapter bound to
			// the list receives bus events.
			if (mAdapter != null)
				EventBus.getDefault().unregister(mAdapter);
			mAdapter = new PickPersonAdapter(PickPersonManageActivity.this, mList);
			// The adapter retries a set-default or delete after a new login (its @Subscribe method).
			EventBus.getDefault().register(mAdapter);
			mAdapter.setManage(true);
			mListView.setAdapter(mAdapter);
		} else {// 列表无数据
			// For an empty or null list, the old rows are cleared before the empty view is shown,
			// so deleted entries do not stay visible.
			if (mAdapter != null) {
				mAdapter.clear();
				mAdapter.notifyDataSetChanged();
			}
			WindowUtils.setEmptyView(PickPersonManageActivity.this, mListView, "暂无数据");
		}
	}

	@Subscribe
	public void updateList(EventMsg msg) {
		// Empty or null messages are ignored. "reload_suc" is tested in its own if, ahead of the
		// else-if chain, so it reloads with an empty message; each change event sets isRefresh and
		// passes its toast text for onFinished.
		if (!TextUtils.isEmpty(msg.getMsg())) {
			String getMsg = msg.getMsg();
			// 重新加载成功后刷新数据
			if ("reload_suc".equals(getMsg))
				getPickPersonList("");
			if ("addPick".equals(getMsg)) {//添加成功
				isRefresh = true;
				getPickPersonList("添加成功");
			} else if ("delPick".equals(getMsg)) {//删除成功
				isRefresh = true;
				getPickPersonList("删除成功");
			} else if ("editPick".equals(getMsg)) {//编辑成功
				isRefresh = true;
				getPickPersonList("编辑成功");
			} else if ("setDefaultPick".equals(getMsg)) {//设置成功
				isRefresh = true;
				getPickPersonList("设置成功");
			} else if ("reload_fail".equals(getMsg)) {
				// The new dialog replaces the shared field, so a later load's callbacks or
				// onDestroy close it.
				dialog = new LoadDialog(this, false, "正在加载...");
				dialog.show();
			} else if ("user_clean".equals(getMsg)) {// 清除用户信息
				dialog = new LoadDialog(this, false, "正在加载...");
				dialog.show();
				AppManager.getAppManager().userClean(this);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialog is dismissed before the window goes away, and both subscribers are
		// unregistered so the bus keeps no reference to this screen or its adapter.
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		EventBus.getDefault().unregister(this);
		if (mAdapter != null)
			EventBus.getDefault().unregister(mAdapter);
	}

	@Override
	public void finish() {
		// Every close returns RESULT_OK to the caller, whether or not anything changed.
		setResult(RESULT_OK);
		super.finish();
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
