/*
 * Lets the user pick a delivery receiver from their saved addresses and hands the choice back to
 * the calling screen through setResult. initData reads cid and token from the "meiyan"
 * preferences, fetches the list with xUtils, parses it with Gson and binds it to the
 * pull-to-refresh list. onCreate, a pull-down and several EventBus messages all lead back into
 * that one method. Tapping a row returns the entry with select "yes", while the title back area
 * and the hardware back key both return select "no". The loading dialog is shared by the request
 * callbacks and the event handler, and each checks it before showing or dismissing it.
 */
package com.fenvatra.meiyan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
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

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.x;

public class SelectReceiverActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private RelativeLayout rl_back,rl_titleLeft,rl_manage;
    private AddressAdapter mAdapter;
    private TextView tv_right;
    private String client_object = "user";
    private String client_action = "get_address";
    private MyHttpParams params;
    private String cid = "";
    private String token = "";
    private String companyId = "";
    private String shopId = "";
    private Button btnAddAdress;//新建地址按钮
    private PullToRefreshListView mListView;
    private List<Address.AddressListEntity> mList;
    private LoadDialog dialog;
    private SPUtils spUtils;
    private boolean isSelect = false;
    private int selPosition = -1;

    /**
     * Reruns initData when it receives a message whose what is 1; every other message is ignored.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg != null && 1 == msg.what)
                initData();
        }

        ;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_receiver);
        //注册EventBus事件
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        spUtils = SPUtils.getInstance(this);

        // initView has to run first because initData and initEvent both use mListView and the
        // other views it looks up.
        initView();
        initData();
        initEvent();
    }

    private void initEvent() {
        rl_back.setOnClickListener(this);
        rl_manage.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
        btnAddAdress.setOnClickListener(this);

        // A pull-down reloads the whole list from scratch and replaces the adapter; it does not
        // append a page.
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                initData();//获取列表数据
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {


            }
        });

    }


    // 初始化数据
    private void initData() {
        // A new dialog is built only when none is showing, so a pull-down during the first load,
        // or a rerun from a reload_suc event, reuses the dialog already on screen instead of
        // stacking a second one.
        if(null == dialog || !dialog.isShowing()){
            dialog = new LoadDialog(this, true, "正在加载...");
            dialog.show();
        }
        // cid and token are read again on every call, so each rerun sends the values stored at
        // that moment rather than ones cached in onCreate.
        Map<String, ?> readData = spUtils.readData("meiyan");
        cid = (String) readData.get("cid");
        token = (String) readData.get("token");
        params = new MyHttpParams(this, "http://admin.example:80/app_demo/client.do" , client_object, client_action);
        params.addBodyParameter("cid", cid);
        params.addBodyParameter("token", token);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                Gson gson = new Gson();
                Address address = gson.fromJson(result,Address.class);
                int res_code = address.getRes_code();
                String res_msg = address.getRes_msg();
                // res_code 1 delivers the list: the adapter is rebuilt each time with the extra
                // argument "list", and mList, which onItemClick indexes into, is replaced along
                // with it.
                if(1 == res_code){
                    if(null != dialog && dialog.isShowing()){
                        dialog.dismiss();
                    }
                    mList = address.getAddressList();
                    mAdapter = new AddressAdapter(SelectReceiverActivity.this, mList,"list");
                    mListView.setAdapter(mAdapter);
                    mListView.onRefreshComplete();  // 联网请求完成，调用onRefreshComplete()让ListView刷新回原始状态
                }else if(0 == res_code){
                    if(null != dialog && dialog.isShowing()){
                        dialog.dismiss();
                    }
                    Toast.makeText(SelectReceiverActivity.this,res_msg, Toast.LENGTH_SHORT).show();
                    mListView.onRefreshComplete();
                }else{
                    NetUtils.reLoading(SelectReceiverActivity.this,spUtils);
                }
            }


            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (null != dialog && dialog.isShowing()) {
                    dialog.dismiss();
                }
                mListView.onRefreshComplete();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                if (null != dialog && dialog.isShowing()) {
                    dialog.dismiss();
                }
                mListView.onRefreshComplete();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void initView() {
        rl_back = (RelativeLayout) findViewById(R.id.rl_act_sel_receiver_back);
        rl_manage = (RelativeLayout) findViewById(R.id.rl_act_sel_receiver_manage);
        mListView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_address);
        btnAddAdress = (Button) findViewById(R.id.btn_act_address_add);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_act_sel_receiver_back:
                // The result code is RESULT_OK even when nothing was chosen, so callers must read
                // the "select" flag inside the "bundle" extra to tell the two cases apart.
                Intent intent2 = new Intent();
                Bundle bundle1 = new Bundle();
                bundle1.putString("select","no");  // select值为yes表示返回了选中地址信息 为no表示没有选中任何地址
                intent2.putExtra("bundle",bundle1);
                // 这里的操作是返回调用者, 用于显示收件人信息
                setResult(RESULT_OK, intent2);
                this.finish();
                break;
            // The address manager is started without waiting for a result, so changes made there
            // reach this list only through an updateReceiver event or a pull-down.
            case R.id.rl_act_sel_receiver_manage:
                Intent intent = new Intent(SelectReceiverActivity.this,AddressActivity.class);
                startActivity(intent);
                break;
            // Opens the receiver editor with from set to "add". It is also started without a
            // result, so a new address shows up here only through an event or a pull-down.
            case R.id.btn_act_address_add:
                Intent intent1 = new Intent(this,AddReceiverActivity.class);
                intent1.putExtra("from","add");
                startActivity(intent1);
                break;
        }

    }

    //EventBus事件监听方法
    @Subscribe
    public void undateList(EventMsg msg){
        // "updateReceiver" and "reload_suc" both rerun the request. "reload_fail" only closes the
        // dialog, and "user_clean" closes it before calling AppManager.userClean.
        String msg1 = msg.getMsg();
        if("updateReceiver".equals(msg1) || "reload_suc".equals(msg1)){
            initData();
        }else if("reload_fail".equals(msg.getMsg())){
            if(null != dialog && dialog.isShowing()){
                dialog.dismiss();
            }
        }else if("user_clean".equals(msg.getMsg())){
            if(null != dialog && dialog.isShowing()){
                dialog.dismiss();
            }
            AppManager.getAppManager().userClean(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the guarded register in onCreate, so events posted after this screen is gone
        // no longer call initData.
        EventBus.getDefault().unregister(this);
    }

    /**
     * The position count includes the list's header row, so the first address arrives as position
     * 1 and maps to mList index 0. The entry goes back as a Parcelable under "receiver" with
     * select "yes", and the activity finishes at once.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //list第一项皆为头部，手动 -1 对应数据点击情况
        Address.AddressListEntity addressListEntity = mList.get(position - 1);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("select","yes");  // select值为yes表示返回了选中地址信息 为no表示没有选中任何地址
        bundle.putParcelable("receiver", addressListEntity);  // 将Address对象封装在Intent对象中并且返回
        intent.putExtra("bundle",bundle);
        setResult(RESULT_OK, intent);
        this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Without this override, a back press would end the activity with RESULT_CANCELED and no
        // data. Here it sends the same select "no" bundle as the title back area.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent2 = new Intent();
            Bundle bundle1 = new Bundle();
            bundle1.putString("select","no");  // select值为yes表示返回了选中地址信息 为no表示没有选中任何地址
            intent2.putExtra("bundle",bundle1);
            // 这里的操作是返回调用者, 用于显示收件人信息
            setResult(RESULT_OK, intent2);
            this.finish();
        }

        return false;
    }

}
