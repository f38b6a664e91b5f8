/*
 * Shows the company's invoice list, fetched with an asynchronous GET whose reply Gson parses into
 * BillInfo. When opened with come equal to "order", it also works as a picker: a header confirm
 * button returns the chosen invoice id and name through setResult. A cancel button returns a
 * no-invoice result instead. EventBus messages for added or updated invoices, or a finished
 * reload, trigger a fresh fetch without the loading dialog. Page start and end are reported to
 * MobclickAgent on resume and pause.
 */
package com.fenvatra.meiyan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.adapter.BillInfoAdapter;
import com.fenvatra.meiyan.event.EventMsg;
import com.fenvatra.meiyan.model.BillInfo;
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
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.common.util.LogUtil;
import org.xutils.x;

public class BillInfoActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{
	private String				billId;

	private TextView			tv_cancel;

	private TextView			tv_right;

	private ListView			mListView;

	private Button				btn_add;

	private String				client_object	= "invoice";

	private String				client_action	= "get_invoiceList";

	private String				role;

	private String				companyId;

	private SPUtils				spUtils;

	private String				cid;

	private String				token;

	/**
	 * Never changed in this class, so every request asks for page 1.
	 */
	private int					page_num		= 1;

	private List<BillInfo.InvoiceListEntity>	mList;

	private BillInfoAdapter		mAdapter;

	private MyHttpParams			params;

	private LoadDialog			dialog;

	private String				come;

	/**
	 * Index into mList of the invoice to return; -1 means none, and is reset to -1 whenever a load
	 * comes back empty.
	 */
	private int					selectPositon	= -1;

	/**
	 * True while a reload comes from an EventBus message, which suppresses the loading dialog.
	 * Every request callback sets it back to false.
	 */
	private boolean				isEventBus		= false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bill_info);
		// Registers only once, since EventBus rejects a second registration of the same
		// subscriber.
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);
		spUtils = SPUtils.getInstance(this);
		if (getIntent() != null)
		{
			come = getIntent().getStringExtra("come");
		}
		setTitle("发票信息");
		initView();
		// Only the "order" entry shows the confirm button and the cancel button; any other value
		// of come hides cancel and leaves the list view-only.
		if ("order".equals(come))
		{
			tv_right = new TextView(this);
			tv_right.setText("确定");
			tv_right.setTextColor(getResources().getColor(R.color.whiteColor));
			setRight(tv_right);
			tv_right.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent();
					// With no selection the result carries an empty billId and the label "无",
					// matching the cancel path's empty id.
					if (selectPositon >= 0)
					{
						billId = mList.get(selectPositon).getInvoiceId();
						String invoiceName = mList.get(selectPositon).getInvoiceName();
						intent.putExtra("billId", billId);
						intent.putExtra("billInfo", invoiceName);
					}
					else
					{
						intent.putExtra("billId", "");
						intent.putExtra("billInfo", "无");
					}
					setResult(RESULT_OK, intent);
					AppManager.getAppManager().finishActivity(BillInfoActivity.this);
				}
			});
			tv_cancel.setVisibility(View.VISIBLE);
		}
		else
		{
			tv_cancel.setVisibility(View.GONE);
		}
		initData();
		initEvent();
	}
	
	String pageName = "BillInfoActivity_发票信息";

	private void initView()
	{
		mListView = (ListView) findViewById(R.id.lv_act_bill_info);
		tv_cancel = (TextView) findViewById(R.id.tv_act_bill_info_cancel);
		btn_add = (Button) findViewById(R.id.btn_act_bill_info_add);
	}

	private void initData()
	{
		if (dialog == null)
		{
			dialog = new LoadDialog(this, true, "正在加载...");
		}
		if (!isEventBus)
		{
			dialog.show();
		}
		Map<String, ?> readData = spUtils.readData("meiyan");
		role = (String) readData.get("role");
		companyId = (String) readData.get("company_id");
		cid = (String) readData.get("cid");
		token = (String) readData.get("token");
		params = new MyHttpParams(this, "http://api.example:80/app_meiyan/client.do", client_object, client_action);
		// Role "10" sends the stored cid as companyId, and every other role sends company_id. The
		// same companyId field is passed to AddBillInfoActivity, so for role "10" that screen
		// receives company_id rather than cid.
		if (role.equals("10"))
		{
			params.addBodyParameter("companyId", cid);
		}
		else
		{
			params.addBodyParameter("companyId", companyId);
		}
		params.addBodyParameter("page_num", ("" + page_num));
		x.http().get(params, new CommonCallback<String>()
		{
			@Override
			public void onSuccess(String result)
			{
				LogUtil.e(result);
				if (dialog != null && dialog.isShowing())
				{
					dialog.dismiss();
				}
				BillInfo billInfo = new Gson().fromJson(result, BillInfo.class);
				int res_code = billInfo.getRes_code();
				// res_code 1 fills the list and sets the shared load flag, and 0 shows the server
				// message as a toast. Any other code goes to NetUtils.reLoading with the stored
				// preferences.
				if (res_code == 1)
				{
					List<BillInfo.InvoiceListEntity> invoiceList = billInfo.getInvoiceList();
					setData(invoiceList);

					// 请求数据成功!
					BaseActivity.setIsLoadSuc(true);

				}
				else if (res_code == 0)
				{
					Toast.makeText(BillInfoActivity.this, billInfo.getRes_msg(), Toast.LENGTH_SHORT)
							.show();
				}
				else
				{
					NetUtils.reLoading(BillInfoActivity.this,spUtils);
				}
				isEventBus = false;
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback)
			{
				if (dialog != null && dialog.isShowing())
				{
					dialog.dismiss();
				}

				// 请求数据失败!
				BaseActivity.setIsLoadSuc(true);
				isEventBus = false;
			}

			@Override
			public void onCancelled(CancelledException cex)
			{
				if (dialog != null && dialog.isShowing())
				{
					dialog.dismiss();
				}

				// 请求被取消
				BaseActivity.setIsLoadSuc(true);
				isEventBus = false;
			}

			@Override
			public void onFinished()
			{
				// onFinished follows the other callbacks, so the dialog is dismissed and the flag
				// cleared even if an earlier branch threw.
				if (dialog != null && dialog.isShowing())
				{
					dialog.dismiss();
				}
				isEventBus = false;
			}
		});
	}

	private void setData(List<BillInfo.InvoiceListEntity> invoiceList)
	{
		mList = invoiceList;
		if (mList == null || mList.size() == 0)
		{
			// An empty or null list swaps in the shared empty view instead of an adapter, so
			// mAdapter keeps whatever it held before.
			WindowUtils.setEmptyView(this,mListView, "", BillInfoActivity.this);
			selectPositon = -1;
		}else{
			
			// A new adapter is built on every load, and the preselected row comes from its
			// getTagPos.
			mAdapter = new BillInfoAdapter(this, mList, "");
			mListView.setAdapter(mAdapter);
			selectPositon = mAdapter.getTagPos();
		}
		
	}

	private void initEvent()
	{
		mListView.setOnItemClickListener(this);
		tv_cancel.setOnClickListener(this);
		btn_add.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		if (v != null)
		{
			switch (v.getId())
			{
				case R.id.btn_act_bill_info_add:
					Intent intent1 = new Intent(this, AddBillInfoActivity.class);
					intent1.putExtra("companyId", companyId);
					startActivity(intent1);
					break;

				// Cancel returns success with the "不需要发票" label and an empty id, so the caller
				// treats it as a choice rather than a cancelled result.
				case R.id.tv_act_bill_info_cancel:
					// 点击"取消按钮"后,回调方法
					Intent intent = new Intent();
					intent.putExtra("billInfo", "不需要发票");
					intent.putExtra("billId", "");
					setResult(RESULT_OK, intent);
					AppManager.getAppManager().finishActivity(BillInfoActivity.this);
					break;

				default:
					break;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
	}

	@Subscribe
	public void getBill(EventMsg msg)
	{
		// Set before checking the message, so the reloads below run without the dialog.
		isEventBus = true;
		if ("addbill".equals(msg.getMsg()))
		{
			initData();
		}
		else if ("updateBill".equals(msg.getMsg()))
		{
			initData();
		}
		else if ("reload_suc".equals(msg.getMsg()))
		{
			initData();
		}
		else if ("reload_fail".equals(msg.getMsg()))
		{
			if (dialog != null && dialog.isShowing())
			{
				dialog.dismiss();
			}
		}
		else if ("user_clean".equals(msg.getMsg()))
		{
			if (dialog != null && dialog.isShowing())
			{
				dialog.dismiss();
			}
			// Closes the dialog before AppManager.userClean takes over, so no dialog stays open
			// over this activity.
			AppManager.getAppManager().userClean(this);
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Pairs with the register call in onCreate.
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// super.onResume also runs the base class cid check. This start call is paired with
		// onPageEnd in onPause under the same page name.
		MobclickAgent.onPageStart(pageName); // 统计页面
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd(pageName);
	}
	
}
