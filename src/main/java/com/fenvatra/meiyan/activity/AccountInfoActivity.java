/*
 * Shows the account list for the logged-in user, fetched with the cid and token kept in the
 * "meiyan" shared preferences. onCreate reads account_type and shows the bottom add bar only for
 * type "0". The add button stays disabled until a load succeeds. The list request is parsed with
 * Gson. A res_code of 1 fills the list or shows an empty view, 0 shows the server message, and any
 * other code goes to NetUtils.reLoading, whose result comes back as EventBus messages. Rows open
 * AccountDetailActivity. The add button passes the loaded list to AddAccountActivity, which posts
 * "account" after a successful add so this list reloads.
 */
package com.fenvatra.meiyan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.adapter.AccountAdapter;
import com.fenvatra.meiyan.event.EventMsg;
import com.fenvatra.meiyan.model.AccountInfo;
import com.fenvatra.meiyan.net.MyHttpParams;
import com.fenvatra.meiyan.utils.AppManager;
import com.fenvatra.meiyan.utils.NetUtils;
import com.fenvatra.meiyan.utils.SPUtils;
import com.fenvatra.meiyan.utils.WindowUtils;
import com.fenvatra.meiyan.widget.LoadDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;

/**
 * 账号管理
 */
public class AccountInfoActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView mListView;
    /**
     * client_object and client_action are passed to MyHttpParams together with the endpoint to
     * select the list service.
     */
    private String client_object = "user";
    private String client_action = "get_accountList";

    private Button btn_add;
    private SPUtils spUtils;
    private String cid;
    private String companyId;
    private String token;
    private MyHttpParams params;
    private AccountAdapter mAdapter;
    /**
     * Holds the last list with res_code 1. onItemClick indexes it by row position, so it must be
     * the same list the adapter was built from.
     */
    private List<AccountInfo.AccountListEntity> mList;
    /**
     * Never changed in this class, so only the first page is ever requested.
     */
    private int page_num = 1;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    getAccountList();
                    break;
                default:
                    break;
            }
        }
    };

    private LoadDialog dialog;
    //从配置文件shared_prefs获取当前账号类型
    private String accountType;
    private RelativeLayout rl_bottom;
    private String userId;

    String pageName = "AccountInfoActivity_账号管理";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_info);
        setTitle("帐号管理");
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        spUtils = SPUtils.getInstance(this);
        mListView = (ListView) findViewById(R.id.lv_act_account_info);
        btn_add = (Button) findViewById(R.id.btn_act_account_info);
        rl_bottom = (RelativeLayout) findViewById(R.id.rl_act_account_info_bottom);
        // If the key is missing, the cast gives null, "0".equals fails, and the bar is hidden.
        accountType = (String) spUtils.readData("meiyan").get("account_type");
        if ("0".equals(accountType)) {
            rl_bottom.setVisibility(View.VISIBLE);
            // Re-enabled only in onSuccess with res_code 1, so the add screen is reachable only
            // after a good load.
            btn_add.setEnabled(false);
        } else {
            rl_bottom.setVisibility(View.GONE);
        }

        //先加载数据，再设置监听
        getAccountList();
        mListView.setOnItemClickListener(this);
        btn_add.setOnClickListener(this);
    }

    private void getAccountList() {

        // Reuses a dialog that is already showing, so repeated calls from events do not stack
        // several dialogs.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new LoadDialog(this, false, "正在加载...");
            dialog.show();
        }
        // Credentials are reread on every call, so a retry triggered by "reload_suc" uses whatever
        // token NetUtils.reLoading stored.
        Map<String, ?> userMap = spUtils.readData("meiyan");
        cid = (String) userMap.get("cid");
        token = (String) userMap.get("token");
        params = new MyHttpParams(AccountInfoActivity.this, "http://admin.service.example:80/app_client/client.do", client_object, client_action);
        params.addBodyParameter("cid", cid);
        params.addBodyParameter("token", token);
        params.addBodyParameter("userId", cid);
        params.addBodyParameter("page_num", page_num + "");
        org.xutils.x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                LogUtil.e(s);
                Gson gson = new Gson();
                AccountInfo accountInfo = gson.fromJson(s, AccountInfo.class);
                int res_code = accountInfo.getRes_code();
                String res_msg = accountInfo.getRes_msg();

                if (1 == res_code) {
                    mList = accountInfo.getAccountList();
                    // A null or empty list keeps any previous adapter and only sets the empty
                    // view.
                    if (mList == null || mList.size() == 0) {
                        WindowUtils.setEmptyView(AccountInfoActivity.this, mListView, "暂无数据");
                    } else {
                        mAdapter = new AccountAdapter(AccountInfoActivity.this, mList);
                        mListView.setAdapter(mAdapter);

                    }

                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    btn_add.setEnabled(true);
                    //加载成功
                    BaseActivity.setIsLoadSuc(true);
                } else if (0 == res_code) {
                    WindowUtils.showMsg(AccountInfoActivity.this, res_msg);
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    //加载成功
                    BaseActivity.setIsLoadSuc(true);
                } else {
                    //重新加载
                    NetUtils.reLoading(AccountInfoActivity.this, spUtils);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onCancelled(CancelledException e) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onFinished() {

            }
        });

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_act_account_info) {
            //跳到添加帐号
            Intent intent = new Intent(this, AddAccountActivity.class);
            // The extra is attached only for a non-empty list, so AddAccountActivity reads null
            // otherwise.
            if (mList != null && mList.size() > 0) {
                // The cast relies on mList being an ArrayList whose entities are Parcelable.
                intent.putParcelableArrayListExtra("accountList", (ArrayList<? extends Parcelable>) mList);
            }
            startActivity(intent);

        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Position i matches mList because the adapter was constructed from this same list.
        AccountInfo.AccountListEntity entity = mList.get(i);
        Intent intent = new Intent(this, AccountDetailActivity.class);
        intent.putExtra("entity", entity);
        startActivity(intent);
    }

    @Subscribe
    public void updateAccount(EventMsg eventMsg) {
        // "account" comes from AddAccountActivity after a successful add. "updateAccount" and
        // "reload_suc" also just refetch the whole list.
        if ("account".equals(eventMsg.getMsg())) {
            getAccountList();
        } else if ("updateAccount".equals(eventMsg.getMsg())) {
            getAccountList();
        } else if ("reload_suc".equals(eventMsg.getMsg())) {
            getAccountList();
        } else if ("reload_fail".equals(eventMsg.getMsg())) {
            Toast.makeText(this, "获取列表失败，请重新请求", Toast.LENGTH_SHORT).show();
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } else if ("user_clean".equals(eventMsg.getMsg())) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // Closes the dialog first, then hands this activity to AppManager.userClean.
            AppManager.getAppManager().userClean(this);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so events are not delivered to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with onPageEnd in onPause, so the statistics page time covers only the visible
        // period.
        MobclickAgent.onPageStart(pageName); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }
}
