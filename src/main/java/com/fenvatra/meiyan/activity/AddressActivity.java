/*
 * Shows the user's delivery addresses in a pull-to-refresh list and lets them open the add-address
 * screen. initData checks connectivity, then requests the list with the cid and token cached in
 * the "meiyan" store. It parses the reply with Gson into Address and shows the list, an empty
 * panel or a failure panel. The list reloads on pull-down, on the reload button, on an
 * "updateReceiver" event and after a successful re-login. Non-0/1 result codes start a re-login
 * through NetUtils.reLoading.
 */
package com.fenvatra.meiyan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.adapter.AddressAdapter;
import com.fenvatra.meiyan.event.EventMsg;
import com.fenvatra.meiyan.model.Address;
import com.fenvatra.meiyan.net.MyHttpParams;
import com.fenvatra.meiyan.utils.AppManager;
import com.fenvatra.meiyan.utils.NetUtils;
import com.fenvatra.meiyan.utils.SPUtils;
import com.fenvatra.meiyan.widget.LoadDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.x;

public class AddressActivity extends BaseActivity implements View.OnClickListener{

    private PullToRefreshListView mListView;
    private LoadDialog dialog;
    private SPUtils spUtils;
    private MyHttpParams params;
    /**
     * Object/action pair sent with every list request.
     */
    private String client_object = "user";
    private String client_action = "get_address";

    private AddressAdapter mAdapter;
    private Button btnAddAdress;

    private String cid = "";
    private String token = "";

    private String companyId = "";
    private String shopId = "";
    private LinearLayout ll_fail;
    private TextView tv_reload;
    private LinearLayout ll_empty;


    /**
     * A message with what == 1 reloads the list on the main thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg != null){
                if(1 == msg.what){
                    initData();
                }
            }
        }
    };
    String pageName="AddressActivity_收货地址管理";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        setTitle("管理收货地址");
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        spUtils = SPUtils.getInstance(this);
        initView();
        initData();
        initEvent();
    }

    private void initEvent() {
        btnAddAdress.setOnClickListener(this);
        tv_reload.setOnClickListener(this);
        // Only pull-down triggers a reload; pull-up does nothing.
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
    }

    /**
     * Fetches and shows the address list. Every exit path that ends a request also calls
     * onRefreshComplete, except the res_code 0 and re-login branches.
     */
    private void initData() {

//        判断网络
        if(!NetUtils.isNetworkConnected(this)) {
            // With no connection the failure panel replaces the empty panel, and the refresh
            // spinner is stopped because no request will finish it.
            ll_fail.setVisibility(View.VISIBLE);
            ll_empty.setVisibility(View.GONE);
            mListView.onRefreshComplete();
        }else {

            if(dialog == null || !dialog.isShowing()){
                dialog = new LoadDialog(this,true,"正在加载...");
                dialog.show();
            }
            //获取登录信息
            Map<String, ?> readData = spUtils.readData("meiyan");
            // Read fresh on each load, so a reload after re-login uses the stored credentials.
            cid = (String) readData.get("cid");
            token = (String) readData.get("token");
//        获取网络身份
            params = new MyHttpParams(this, "http://api.example:80/app/client.do", client_object,client_action);
            params.addBodyParameter("cid",cid);
            params.addBodyParameter("token",token);
            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    LogUtil.e(result);
                    Gson gson = new Gson();
                    Address address = gson.fromJson(result, Address.class);
                    int res_code = address.getRes_code();
                    String res_msg = address.getRes_msg();
                    if(1 == res_code){//请求成功
                        mListView.onRefreshComplete();
                        ll_fail.setVisibility(View.GONE);
                        if(dialog != null && dialog.isShowing()){
                            // The reference is not cleared; the isShowing check before the next
                            // load decides whether a new dialog is made.
                            dialog.dismiss();
                        }
                        List<Address.AddressListEntity> addressList = address.getAddressList();
                        // A null list and an empty list both show the empty panel and hide the
                        // list.
                        if(addressList != null && addressList.size() > 0){
                            ll_empty.setVisibility(View.GONE);
                            mListView.setVisibility(View.VISIBLE);
                            //如果不为空
                            mAdapter = new AddressAdapter(AddressActivity.this, addressList, "");
                            mListView.setAdapter(mAdapter);
                        }else{
                            ll_empty.setVisibility(View.VISIBLE);
                            mListView.setVisibility(View.GONE);
                        }
                    }else if(res_code == 0){
                        if(dialog != null && dialog.isShowing()){
                            dialog.dismiss();
                        }
                        Toast.makeText(AddressActivity.this,res_msg,Toast.LENGTH_SHORT).show();
                    }else{
                        // The subscriber below reloads on "reload_suc" or closes the dialog on
                        // "reload_fail".
                        NetUtils.reLoading(AddressActivity.this,spUtils);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    if(dialog != null && dialog.isShowing()){
                        dialog.dismiss();
                    }
                    mListView.onRefreshComplete();
                }

                @Override
                public void onCancelled(CancelledException cex) {
                    if(dialog != null && dialog.isShowing()){
                        dialog.dismiss();
                    }
                    mListView.onRefreshComplete();
                }

                @Override
                public void onFinished() {
                }
            });
        }
    }

    private void initView() {
        mListView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_address);
        btnAddAdress = (Button) findViewById(R.id.btn_act_address_add);
        ll_empty = (LinearLayout) findViewById(R.id.ll_act_address_empty);
        ll_fail = (LinearLayout) findViewById(R.id.ll_act_address_fail);
        tv_reload = (TextView) findViewById(R.id.tv_reLoading);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_act_address_add:
                // The "from" extra set to "add" opens the receiver screen in add mode.
                Intent intent = new Intent(AddressActivity.this,AddReceiverActivity.class);
                intent.putExtra("from","add");
                startActivity(intent);
                break;
            case R.id.tv_reLoading:
                initData();
        }
    }

    @Subscribe
    public void undateList(EventMsg msg){
        if(msg != null && "updateReceiver".equals(msg.getMsg())){
            initData();
        }
        else if("reload_suc".equals(msg.getMsg())){//重新登陆成功
            initData();
        } else if ("reload_fail".equals(msg.getMsg())) {
            if(dialog != null && dialog.isShowing()){
                dialog.dismiss();
            }
        }else if("user_clean".equals(msg.getMsg())){//用户信息已清空
            if(dialog != null && dialog.isShowing()){
                dialog.dismiss();
            }
            AppManager.getAppManager().userClean(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so no events reach this activity after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause to time only the visible period of the page.
        MobclickAgent.onPageStart(pageName); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }
    //页面切换结束
}
