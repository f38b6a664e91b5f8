/*
 * Shows the company's invoice list and hands the chosen invoice back to the caller as an activity
 * result. onCreate sets up the title bar, the views and the listeners, then initData reads the
 * saved login values and fetches the first page of invoices. The response goes to setData, which
 * fills mList and builds the adapter. Item clicks index mList by position, so they depend on
 * setData having run first. EventBus messages for edited or added bills, or for a successful
 * re-login, call initData again to refresh the list.
 */
package com.fenvatra.meiyan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.x;

/**
 * 选择发票信息
 */
public class SelectBillActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

    private ListView mListView;
    private Button btnAddBill;
    private TextView tvCancel;
    private BillInfoAdapter mAdapter;
    private RelativeLayout rl_titleLeft;
    private TextView tv_right;//返回栏最右侧文字控件
    private LoadDialog dialog;

    /**
     * Object and action names that MyHttpParams sends to select the server-side invoice list call.
     */
    private String client_object="invoice";//请求接口对象
    private String client_action="get_invoiceList";//请求方法

    private String cid="";
    private String token="";
    private String companyId="";
    private MyHttpParams params;//网络请求参数
    private String role;
    /**
     * Only page 1 is ever requested, because nothing in this class changes the value.
     */
    private int page_num=1;//页码
    /**
     * Holds the last list received. onItemClick indexes into it, so its rows must line up with the
     * adapter's rows.
     */
    private List<BillInfo.InvoiceListEntity> mList;
    private String shopId="";
    private boolean isSelect=false;
    private int selPosition=-1;
    private SPUtils spUtils;
    /**
     * A message with what 1 re-runs initData. Any other code is ignored.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg!=null){
                switch(msg.what){
                    case 1:
                        initData();
                        break;
                }
            }
        }
    };
    /**
     * Page name passed to the analytics start and end calls in onResume and onPause.
     */
    String pageName="SelectBillActivity_发票选择";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_bill);
        // The guard avoids EventBus's error on a second registration. onDestroy unregisters to
        // balance it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        spUtils=SPUtils.getInstance(this);
        setTitle("选择发票");
        //初始化
        tv_right=new TextView(this);
        //设置右侧按钮
        tv_right.setText("管理");
        tv_right.setTextColor(getResources().getColor(R.color.whiteColor));
        setRight(tv_right);
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens BillInfoActivity without asking for a result. The list refreshes only
                // through the EventBus messages handled in undateList.
                startActivity(new Intent(SelectBillActivity.this,BillInfoActivity.class));
            }
        });
        // initView must run before initEvent, which attaches listeners to the views it finds.
        initView();
        initData();
        initEvent();
    }

    /**
     * 初始化监听
     */
    private void initEvent() {
        mListView.setOnItemClickListener(this);
        btnAddBill.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The dialog is created and shown only on the first load. Later refreshes find the field
        // non-null and show no loading dialog.
        if(dialog==null){
            dialog=new LoadDialog(this,true,"正在加载...");
            dialog.show();
        }
        // Reads the saved "meiyan" preferences on every load. role is dereferenced directly, so it
        // must be present.
        Map<String, ?>  userInfos = spUtils.readData("meiyan");
        role=(String) userInfos.get("role");
        companyId=(String) userInfos.get("company_id");
        cid=(String) userInfos.get("cid");
        token=(String) userInfos.get("token");
        params = new MyHttpParams(this, "http://admin.example:80/app/client.do", client_object, client_action);
        // When the stored role is "10", the cid is sent as companyId. Any other role sends the
        // stored company_id.
        if(role.equals("10")){
            params.addBodyParameter("companyId", cid);
        }
        else {
            params.addBodyParameter("companyId", companyId);
        }
        params.addBodyParameter("page_num",page_num+"");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                // Every callback dismisses the dialog if it is showing. onFinished repeats this
                // whatever the outcome.
                if(dialog!=null&&dialog.isShowing()){
                    dialog.dismiss();
                }
                Gson gson=new Gson();
                BillInfo billInfo=gson.fromJson(result,BillInfo.class);
                int res_code=billInfo.getRes_code();
                // A res_code of 1 fills the list, and 0 shows the server's message. Any other code
                // goes to NetUtils.reLoading, and a later "reload_suc" event re-runs initData.
                if(res_code==1){
                    List<BillInfo.InvoiceListEntity>  invoiceList=billInfo.getInvoiceList();
                    setData(invoiceList);
                }
                else if(res_code==0){
                    Toast.makeText(SelectBillActivity.this,billInfo.getRes_msg(),Toast.LENGTH_SHORT).show();
                }
                else{
                    NetUtils.reLoading(SelectBillActivity.this,spUtils);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if(dialog!=null&&dialog.isShowing()){
                    dialog.dismiss();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                if(dialog!=null&&dialog.isShowing()){
                    dialog.dismiss();
                }
            }

            @Override
            public void onFinished() {
                if(dialog!=null&&dialog.isShowing()){
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * 填充数据
     * @param invoiceList
     */
    private void setData(List<BillInfo.InvoiceListEntity> invoiceList) {
        // mList is replaced even with null. After an empty response, item clicks have no rows to
        // read.
        mList=invoiceList;
        // For a null or empty list, any existing adapter is cleared and the ListView gets an empty
        // view with blank text.
        if(mList==null||mList.size()==0){
            if(mAdapter!=null){
                mAdapter.clear();
                mAdapter.notifyDataSetChanged();
            }
            WindowUtils.setEmptyView(SelectBillActivity.this,mListView,"");
        }
        else{
            mListView.setVisibility(View.VISIBLE);
            // Each successful load builds a new adapter in "list" mode instead of updating the old
            // one.
            mAdapter=new BillInfoAdapter(this,mList,"list");
            mListView.setAdapter(mAdapter);
        }

    }

    /**
     * 初始化View
     */
    private void initView()
    {
        mListView= (ListView) findViewById(R.id.lv_act_bill_info);
        btnAddBill= (Button) findViewById(R.id.btn_act_bill_info_add);
        tvCancel= (TextView) findViewById(R.id.tv_act_bill_info_cancel);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId())
        {
            // Opens AddBillInfoActivity with from=add. A new bill shows up here only after an
            // "addbill" event reloads the list.
            case R.id.btn_act_bill_info_add:
                Intent intent=new Intent(this,AddBillInfoActivity.class);
                intent.putExtra("from","add");
                startActivity(intent);
                break;
            // Cancelling still returns RESULT_OK, with an empty billId and the "不需要发票" label. The
            // caller therefore receives "no invoice" as a normal choice.
            case R.id.tv_act_bill_info_cancel:
                Intent cancelIntent=new Intent();
                cancelIntent.putExtra("billInfo", "不需要发票");
                cancelIntent.putExtra("billId", "");
                setResult(Activity.RESULT_OK,cancelIntent);
                AppManager.getAppManager().finishActivity(this);
                break;
        }
    }

    /**
     * 界面操作事件
     * @param msg
     */
    @Subscribe
    public void undateList(EventMsg msg) {
        String msg1=msg.getMsg();
        // Any of these three messages reloads the list from the server.
        if("updateBill".equals(msg1)||"addbill".equals(msg1)||"reload_suc".equals(msg1)){
            initData();
        }
        else if("reload_fail".equals(msg.getMsg())){
            // A failed re-login only dismisses the loading dialog and leaves the current list as
            // it is.
            if(null!=dialog&&dialog.isShowing()){
                dialog.dismiss();
            }
        }
        else if("user_clean".equals(msg.getMsg())){
            if(dialog!=null&&dialog.isShowing()){
                dialog.dismiss();
            }
            // The dialog is dismissed before userClean so it does not outlive the cleanup.
            AppManager.getAppManager().userClean(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registration in onCreate, so events are not delivered to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String billId="";
        Intent intent=new Intent();
        // Row positions map straight onto mList indices. For example, position 2 returns
        // mList.get(2)'s invoice id and name.
        if(position>=0){
            billId=mList.get(position).getInvoiceId();
            String invoiceName=mList.get(position).getInvoiceName();
            intent.putExtra("billId", billId);
            intent.putExtra("billInfo", invoiceName);
        }
        else{
            // Otherwise the result carries an empty id and the "无" label.
            intent.putExtra("billId", "");
            intent.putExtra("billInfo", "无");
        }
        // The result is set before finishing so that the caller receives it.
        setResult(Activity.RESULT_OK,intent);
        AppManager.getAppManager().finishActivity(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause to time this page.
        MobclickAgent.onPageStart(pageName); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }


}
