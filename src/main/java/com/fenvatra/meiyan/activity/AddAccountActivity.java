/*
 * Form for creating a new account under the logged-in company. onCreate reads the company name and
 * cid, binds the views, and starts an asynchronous shop-list request that fills the branch spinner
 * and sets shopId to the first shop. It also fills a fixed role spinner with roleCode "1". Taps
 * and spinner selections update the gender, shopId and roleCode fields, which addAccount sends
 * together with the typed name and phone. On res_code 1 the screen closes and posts "account" so
 * AccountInfoActivity reloads. On 0 the server message is toasted. Any other code goes through
 * NetUtils.reLoading, whose "reload_suc" event resubmits. Picking a non-main branch removes the
 * "财务" role, and picking a main branch adds it back.
 */
package com.fenvatra.meiyan.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.event.EventMsg;
import com.fenvatra.meiyan.model.AccountInfo;
import com.fenvatra.meiyan.model.ShopAdd;
import com.fenvatra.meiyan.net.MyHttpParams;
import com.fenvatra.meiyan.utils.AppManager;
import com.fenvatra.meiyan.utils.CommonUtils;
import com.fenvatra.meiyan.utils.NetUtils;
import com.fenvatra.meiyan.utils.SPUtils;
import com.fenvatra.meiyan.widget.LoadDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;

/**
 * 新增账号
 */
public class AddAccountActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    private EditText et_name;
    private EditText et_phone;
    private ImageView iv_man;
    private ImageView iv_woman;
    private LinearLayout ll_man;
    private LinearLayout ll_woman;
    private TextView tv_companyName;
    private Spinner sp_branch;
    private Spinner sp_role;
    private Button btn_add;
    private String client_object = "user";
    private String client_action = "add_user";
    private String userName = "";
    /**
     * Only changed by the two gender rows in onClick, which also swap the check images.
     */
    private String gender = "M";//M是男，F是女
    private String userPhone = "";
    /**
     * Stays empty until the shop list arrives with at least one shop, so an early submit sends an
     * empty shopId.
     */
    private String shopId = "";
    /**
     * Derived from the role spinner position in onItemSelected. The default "1" matches the first
     * entry, at position 0.
     */
    private String roleCode = "";
    private SPUtils spUtils;
    private String cid;
    private String token;
    private MyHttpParams params;
    private List<String> storeList;
    private List<ShopAdd.ShopListEntity> shopList;
    private ArrayAdapter<String> branchAdapter;
    private ArrayAdapter<String> roleAdapter;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    addAccount();
                    break;
                default:
                    break;
            }
        }
    };
    private LoadDialog dialog;
    private String companyId;
    private String tokencid;
    private List<AccountInfo.AccountListEntity> accountList;
    private List<String> roleList;
    private String[] roleArray;
    private String[] accountArray;

    String pageName = "AddAccountActivity_添加帐号";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_account);
        setTitle("添加帐号");
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (getIntent() != null) {
            // Null when AccountInfoActivity had no accounts, because it attaches the extra only
            // for a non-empty list.
            accountList = getIntent().getParcelableArrayListExtra("accountList");

        }
        spUtils = SPUtils.getInstance(this);
        Map<String, ?> userMap = spUtils.readData("meiyan");

        String companyName = (String) userMap.get("company_name");
        cid = (String) userMap.get("cid");
        // The views must be bound before setTextForTV, initData and initEvent use them.
        initView();

        CommonUtils.setTextForTV(tv_companyName, companyName);

        // Adapters are set before initEvent attaches the spinner listeners.
        initData();
        initEvent();
    }

    private void initEvent() {
        ll_man.setOnClickListener(this);
        ll_woman.setOnClickListener(this);
        btn_add.setOnClickListener(this);
        //设置下拉框监听
        sp_branch.setOnItemSelectedListener(this);
        sp_role.setOnItemSelectedListener(this);
    }

    private void initData() {
        storeList = new ArrayList<>();
        roleList = new ArrayList<>();
        // The request is asynchronous, so storeList is still empty when the role list is built
        // below.
        getStoreList();

        // The order here fixes the roleCode mapping in onItemSelected. Position i sends i+1,
        // except position 4 ("财务"), which sends "0".
        roleList.add("老板");
        roleList.add("管理员");
        roleList.add("采购");
        roleList.add("厨师");
        roleList.add("财务");
        roleAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, roleList);

        sp_role.setAdapter(roleAdapter);

        roleCode = "1";
    }

    private void initView() {
        et_name = (EditText) findViewById(R.id.et_act_add_account_name);
        et_phone = (EditText) findViewById(R.id.et_act_add_account_phone);
        ll_man = (LinearLayout) findViewById(R.id.ll_act_add_account_man);
        ll_woman = (LinearLayout) findViewById(R.id.ll_act_add_account_women);
        iv_man = (ImageView) findViewById(R.id.iv_act_add_account_man);
        iv_woman = (ImageView) findViewById(R.id.iv_act_add_account_women);
        tv_companyName = (TextView) findViewById(R.id.tv_act_add_account_company);
        sp_branch = (Spinner) findViewById(R.id.spinner_act_add_account_branch);
        sp_role = (Spinner) findViewById(R.id.spinner_act_add_account_role);
        btn_add = (Button) findViewById(R.id.btn_act_add_account_save);
    }

    private void getStoreList() {
        Map<String, ?> userMap = spUtils.readData("meiyan");
        cid = (String) userMap.get("cid");
        token = (String) userMap.get("token");
        companyId = (String) userMap.get("company_id");
        params = new MyHttpParams(AddAccountActivity.this, "http://admin.service.example:80/app_client/client.do", "shop", "get_shopList");
        params.addBodyParameter("cid", cid);
        params.addBodyParameter("token", token);
        params.addBodyParameter("companyId", companyId);
        // Only the first page of shops is requested, so the branch spinner shows only that page.
        params.addBodyParameter("page_num", "1");
        org.xutils.x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                LogUtil.e(s);
                Gson gson = new Gson();
                ShopAdd shopAdd = gson.fromJson(s, ShopAdd.class);
                int res_code = shopAdd.getRes_code();
                // Any other code leaves the branch spinner empty, keeps shopId at "", and does not
                // call setIsLoadSuc. Errors and cancellations still call it.
                if (res_code == 1) {
                    shopList = shopAdd.getShopList();

                    if (shopList != null && shopList.size() > 0) {
                        // storeList is filled in the same order as shopList, so spinner position i
                        // refers to shopList.get(i).
                        for (int i = 0; i < shopList.size(); i++) {
                            storeList.add(shopList.get(i).getShopName());
                        }
                        branchAdapter = new ArrayAdapter<>(AddAccountActivity.this, android.R.layout.simple_list_item_1, storeList);
                        sp_branch.setAdapter(branchAdapter);

                        //默认为第一个id
                        shopId = shopList.get(0).getShopId();
                    }

                    //加载成功
                    BaseActivity.setIsLoadSuc(true);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                BaseActivity.setIsLoadSuc(true);
            }

            @Override
            public void onCancelled(CancelledException e) {
                BaseActivity.setIsLoadSuc(true);
            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void onClick(View view) {

        if (view == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.ll_act_add_account_man:
                // Only the gender field is sent to the server; the images act as a two-way radio
                // display.
                iv_man.setImageResource(R.mipmap.bill_pitch);
                iv_woman.setImageResource(R.mipmap.bill_pitch_no);
                gender = "M";
                break;
            case R.id.ll_act_add_account_women:
                iv_woman.setImageResource(R.mipmap.bill_pitch);
                iv_man.setImageResource(R.mipmap.bill_pitch_no);
                gender = "F";
                break;
            case R.id.btn_act_add_account_save:
                addAccount();
                break;


        }
    }

    private void addAccount() {

        // Credentials are reread on every submit, so a resubmit after "reload_suc" picks up a
        // refreshed token.
        Map<String, ?> userMap = spUtils.readData("meiyan");
        cid = (String) userMap.get("cid");
        token = (String) userMap.get("token");
        if (dialog == null || !dialog.isShowing()) {
            dialog = new LoadDialog(this, false, "正在添加...");
            dialog.show();
        }
        // Values are read at send time, so a resubmission after reLoading includes any edits made
        // since.
        userName = et_name.getText().toString();
        userPhone = et_phone.getText().toString();

        params = new MyHttpParams(AddAccountActivity.this, "http://admin.service.example:80/app_client/client.do", client_object, client_action);
        // The stored cid is sent both as mainUserId and as cid.
        params.addBodyParameter("mainUserId", cid);
        params.addBodyParameter("cid", cid);
        params.addBodyParameter("token", token);
        params.addBodyParameter("userName", userName);
        params.addBodyParameter("gender", gender);
        params.addBodyParameter("userPhone", userPhone);
        params.addBodyParameter("shopId", shopId);
        params.addBodyParameter("roleCode", roleCode);
        org.xutils.x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                LogUtil.e(s);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(s);
                    int res_code = (int) jsonObject.get("res_code");
                    if (res_code == 1) {
                        Toast.makeText(AddAccountActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
                        //跳转关闭
                        AppManager.getAppManager().finishActivity(AddAccountActivity.this);

                        //通知刷新帐号信息
                        EventBus.getDefault().post(new EventMsg("account"));

                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } else if (res_code == 0) {
                        String res_msg = (String) jsonObject.get("res_msg");
                        Toast.makeText(AddAccountActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } else {
                        //重新加载
                        NetUtils.reLoading(AddAccountActivity.this, spUtils);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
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
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        switch (adapterView.getId()) {

            case R.id.spinner_act_add_account_branch:
                // Indexes shopList with the spinner position, which lines up because storeList was
                // built in shopList order.
                shopId = shopList.get(i).getShopId();
                // getIsMain must be non-null here, since equals is called on the returned value.
                if (shopList.get(i).getIsMain().equals("1")) {
                    // 只在列表中还没有时添加，避免重复
                    if (roleAdapter.getPosition("财务") < 0) {
                        roleAdapter.add("财务");
                    }
                } else {
                    // Removing a role that is not in the adapter leaves the list unchanged, so
                    // repeated non-main selections are harmless.
                    roleAdapter.remove("财务");
                }
                //回到初始值
                sp_role.setSelection(0);
                // Matches the selection at position 0. For example, after a switch from a main to
                // a non-main shop with "财务" selected, roleCode goes back to "1" and not "0".
                roleCode="1";
                break;
            case R.id.spinner_act_add_account_role:
                // Example: position 2 ("采购") gives "3". Position 4 gives "5" first and is then
                // replaced with "0". When "财务" has been removed, only positions 0 to 3 can be
                // selected.
                roleCode = (i + 1) + "";
                if (i == 4) {
                    roleCode = "0";
                }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Subscribe
    public void reLoadMsg(EventMsg eventMsg) {
        // Handles the outcome of NetUtils.reLoading started from addAccount's else branch.
        if ("reload_suc".equals(eventMsg.getMsg())) {
            addAccount();
        } else if ("reload_fail".equals(eventMsg.getMsg())) {
            Toast.makeText(this, "新增账户失败", Toast.LENGTH_SHORT).show();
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
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
        // Closes any dialog still showing when the screen is paused, including after
        // finishActivity on success.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        EventBus.getDefault().unregister(this);
    }

}
