/*
 * Shows one sub-account's details and lets the user edit or delete it, but only when the stored
 * account_type is "0". onCreate fills the rows from the entity passed in the intent, then initData
 * fetches the same user from the server and overwrites them. The "meiyan" preferences supply cid,
 * token, company name and account_type. Editing opens SelectNameActivity or SelectGenderActivity
 * with request codes 2 to 4, and onActivityResult writes the returned values back into the rows.
 * Deleting posts an "account" EventMsg and closes the screen, and bus messages can re-run the
 * fetch or clear the user.
 */
package com.fenvatra.meiyan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.event.EventMsg;
import com.fenvatra.meiyan.model.AccountDetail;
import com.fenvatra.meiyan.model.AccountInfo;
import com.fenvatra.meiyan.net.MyHttpParams;
import com.fenvatra.meiyan.utils.AppManager;
import com.fenvatra.meiyan.utils.CommonUtils;
import com.fenvatra.meiyan.utils.NetUtils;
import com.fenvatra.meiyan.utils.SPUtils;
import com.fenvatra.meiyan.utils.WindowUtils;
import com.fenvatra.meiyan.widget.LoadDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.x;

public class AccountDetailActivity extends BaseActivity implements View.OnClickListener{

    private RelativeLayout rl_name,rl_gender,rl_phone;
    private TextView tv_name,tv_gender,tv_phone,tv_company,tv_branch,tv_type,tv_role,tv_delete;
    /**
     * Account passed in through the "entity" extra; its id becomes userId, and its fields give the
     * first display before the server reply arrives.
     */
    private AccountInfo.AccountListEntity entity;

    private SPUtils spUtils;
    private String cid;
    private String token;

    /**
     * Id of the viewed user, sent with both the fetch and the delete request and passed on to
     * every edit screen.
     */
    private String userId;
    /**
     * Rebuilt by each request, so the fetch and the delete never share parameter sets.
     */
    private MyHttpParams params;
    /**
     * Object and action names handed to MyHttpParams: client_action fetches the user and
     * delete_account removes it, both under the same client_object.
     */
    private String client_object = "user";
    private String client_action = "get_user";
    private String delete_account = "cancle_user";
    /**
     * Stays 1 in this class; it is sent as a decimal string with the fetch.
     */
    private int page_num = 1;

    /**
     * Progress dialog for a delete; a new one is created only when none is showing, so repeated
     * taps don't stack dialogs.
     */
    private LoadDialog dialog;

    /**
     * Read once in onCreate; "0" shows the delete button and unlocks the three edit rows, any
     * other value hides and blocks them.
     */
    private String accountType;

    /**
     * Bound to the looper of the thread that builds the activity: what 1 re-runs the fetch, what 2
     * runs a delete, and other codes do nothing.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null && 1 == msg.what) {
                initData();
            }
            if (msg != null && 2 == msg.what) {
                deleteAccount();
            }
        }
    };

    /**
     * Page label passed to MobclickAgent when the screen resumes and pauses.
     */
    String pageName = "AccountDetailActivity_账户详情";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_detail);
        setTitle("帐号详情");
        // The check avoids the exception EventBus throws when the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
        }
        // The extra must be present, since userId and setAccountDetail read the entity right away.
        entity = (AccountInfo.AccountListEntity) getIntent().getParcelableExtra("entity");
        userId = entity.getId();
        spUtils = SPUtils.getInstance(this);
        initView();
        // Read after initView so that tv_delete exists when its visibility is set.
        accountType = (String) spUtils.readData("meiyan").get("account_type");
        if ("0".equals(accountType)) {
            tv_delete.setVisibility(View.VISIBLE);
        } else {
            tv_delete.setVisibility(View.GONE);
        }
        // Local entity data fills the rows first; the server copy from initData replaces it when
        // the reply arrives.
        setAccountDetail();
        initData();
        initEvent();
    }

    /**
     * Gender code M shows 男, F shows 女, and any other value, null included, is shown as it stands;
     * the company name comes from preferences, while the type row shows parentId.
     */
    private void setAccountDetail() {
        String userName = entity.getUserName();
        String userGender = entity.getGender();
        String userPhone = entity.getUserPhone();
        String companyName = spUtils.readData("meiyan").get("company_name").toString();
        String shopName = entity.getShopName();
        String parentId = entity.getParentId();
        String userRole = entity.getUserRole();

        CommonUtils.setTextForTV(tv_name,userName);
        if("M".equals(userGender)){
            CommonUtils.setTextForTV(tv_gender,"男");
        }else if("F".equals(userGender)){
            CommonUtils.setTextForTV(tv_gender,"女");
        }else{
            CommonUtils.setTextForTV(tv_gender,userGender);
        }
        CommonUtils.setTextForTV(tv_phone,userPhone);
        CommonUtils.setTextForTV(tv_company,companyName);
        CommonUtils.setTextForTV(tv_branch,shopName);
        CommonUtils.setTextForTV(tv_type,parentId);
        CommonUtils.setTextForTV(tv_role,userRole);
    }

    private void initEvent() {
        rl_name.setOnClickListener(this);
        rl_gender.setOnClickListener(this);
        rl_phone.setOnClickListener(this);
        tv_delete.setOnClickListener(this);
    }

    /**
     * Reads cid and token from preferences on every call, so a repeat fetch uses whatever values
     * are stored by then.
     */
    private void initData() {
        final Map<String,?> readData = spUtils.readData("meiyan");
        cid = (String) readData.get("cid");
        token = (String) readData.get("token");
        params = new MyHttpParams(this, "http://admin.salon-service.example:80/app_service/client.do", client_object, client_action);
        params.addBodyParameter("cid", cid);
        params.addBodyParameter("token", token);
        params.addBodyParameter("userId", userId);
        params.addBodyParameter("page_num", page_num + "");
        // The reply's res_code picks the path: 1 fills the rows, 0 shows a failure message, and
        // any other code calls NetUtils.reLoading.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                Gson gson = new Gson();
                AccountDetail accountDetail = gson.fromJson(result, AccountDetail.class);
                int res_code = accountDetail.getRes_code();
                if (1 == res_code) {
                    // Only the first entry of userList is shown, because the request names a
                    // single userId.
                    AccountDetail.UserListEntity userListEntity = (AccountDetail.UserListEntity) accountDetail.getUserList().get(0);
                    String userName = userListEntity.getUserName();
                    String userGender = userListEntity.getUserGender();
                    String userPhone = userListEntity.getUserPhone();
                    String companyName = userListEntity.getCompanyName();
                    String shopName = userListEntity.getShopName();
                    String parentId = userListEntity.getParentId();
                    String userRole = userListEntity.getUserRole();

                    CommonUtils.setTextForTV(tv_name,userName);
                    if("M".equals(userGender)){
                        CommonUtils.setTextForTV(tv_gender,"男");
                    }else if("F".equals(userGender)){
                        CommonUtils.setTextForTV(tv_gender,"女");
                    }else{
                        CommonUtils.setTextForTV(tv_gender,userGender);
                    }
                    CommonUtils.setTextForTV(tv_phone,userPhone);
                    CommonUtils.setTextForTV(tv_company,companyName);
                    CommonUtils.setTextForTV(tv_branch,shopName);
                    CommonUtils.setTextForTV(tv_type,parentId);
                    CommonUtils.setTextForTV(tv_role,userRole);
                    // Marks loading as finished in BaseActivity; the res_code 0 branch does the
                    // same so the failure also counts as a finished load.
                    BaseActivity.setIsLoadSuc(true);
                } else if (res_code == 0) {
                    WindowUtils.showMsg(AccountDetailActivity.this,"获取详情失败");
                    BaseActivity.setIsLoadSuc(true);
                } else {
                    NetUtils.reLoading(AccountDetailActivity.this,spUtils);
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

    private void initView() {
        rl_name = (RelativeLayout) findViewById(R.id.rl_act_account_detail_name);
        rl_gender = (RelativeLayout) findViewById(R.id.rl_act_account_detail_gender);
        rl_phone = (RelativeLayout) findViewById(R.id.rl_act_account_detail_phone);
        tv_name = (TextView) findViewById(R.id.tv_act_account_detail_name);
        tv_gender = (TextView) findViewById(R.id.tv_act_account_detail_gender);
        tv_phone = (TextView) findViewById(R.id.tv_act_account_detail_phone);
        tv_company = (TextView) findViewById(R.id.tv_act_account_detail_company);
        tv_branch = (TextView) findViewById(R.id.tv_act_account_detail_branch);
        tv_type = (TextView) findViewById(R.id.tv_act_account_detail_type);
        tv_role = (TextView) findViewById(R.id.tv_act_account_detail_role);
        tv_delete = (TextView) findViewById(R.id.tv_act_account_detail_delete);
    }

    /**
     * The three edit rows check account_type and otherwise show a no-permission toast; the delete
     * button skips the check because onCreate hides it for every other type.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.rl_act_account_detail_name:
                    if ("0".equals(accountType)) {
                        String name = tv_name.getText().toString();
                        Intent intent = new Intent(this, SelectNameActivity.class);
                        intent.putExtra("name", name);
                        // SelectNameActivity edits both name and phone, with the "type" extra
                        // choosing which; "change" is "other" for every edit started from this
                        // screen.
                        intent.putExtra("type", "name");
                        intent.putExtra("userId", userId);
                        intent.putExtra("change", "other");
                        // Request codes 2, 3 and 4 tell onActivityResult which row to update.
                        startActivityForResult(intent, 2);
                    } else {
                        Toast.makeText(this, "您没有此权限", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.rl_act_account_detail_gender:
                    if ("0".equals(accountType)) {
                        Intent gender_intent = new Intent(this, SelectGenderActivity.class);
                        gender_intent.putExtra("userId", userId);
                        gender_intent.putExtra("change", "other");
                        startActivityForResult(gender_intent, 3);
                    } else {
                        Toast.makeText(this, "您没有此权限", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.rl_act_account_detail_phone:
                    if ("0".equals(accountType)) {
                        String phone = tv_phone.getText().toString();
                        Intent phone_intent = new Intent(this, SelectNameActivity.class);
                        phone_intent.putExtra("name", phone);
                        phone_intent.putExtra("type", "phone");
                        phone_intent.putExtra("userId", userId);
                        phone_intent.putExtra("change", "other");
                        startActivityForResult(phone_intent, 4);
                    } else {
                        Toast.makeText(this, "您没有此权限", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.tv_act_account_detail_delete:
                    deleteAccount();
                    break;
            }
        }
    }

    /**
     * Sends only userId and cid with the cancel action, without the token that initData adds.
     */
    private void deleteAccount() {
        if (dialog == null || !dialog.isShowing()) {
            dialog = new LoadDialog(AccountDetailActivity.this, true, "正在删除...");
            dialog.show();
        }
        // cid is read again so the delete uses the value stored at that moment.
        cid = (String) spUtils.readData("meiyan").get("cid");
        params = new MyHttpParams(this, "http://admin.salon-service.example:80/app_service/client.do", client_object, delete_account);
        params.addBodyParameter("userId", userId);
        params.addBodyParameter("cid", cid);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int res_code = (Integer) jsonObject.get("res_code");
                    // A code of 1 notifies listeners and closes the screen, 0 shows the server's
                    // res_msg, and any other code dismisses the dialog and calls
                    // NetUtils.reLoading.
                    if (res_code == 1) {
                        Toast.makeText(AccountDetailActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                        // Posted before the activity finishes, while it is still registered on the
                        // bus.
                        EventBus.getDefault().post(new EventMsg("account"));
                        // Closes through AppManager; the dialog is dismissed after the finish
                        // request.
                        AppManager.getAppManager().finishActivity(AccountDetailActivity.this);
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } else if (res_code == 0) {
                        String res_msg = (String) jsonObject.get("res_msg");
                        Toast.makeText(AccountDetailActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } else {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        NetUtils.reLoading(AccountDetailActivity.this,spUtils);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Both an error and a cancel dismiss the dialog and set the BaseActivity load
                // flag, leaving the screen open.
                BaseActivity.setIsLoadSuc(true);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                BaseActivity.setIsLoadSuc(true);
            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 2:
                    String name = data.getStringExtra("nameAfter");
                    tv_name.setText(name);
                    break;
                case 3:
                    String gender = data.getStringExtra("gender");
                    if ("M".equals(gender)) {
                        tv_gender.setText("男");
                    } else {
                        tv_gender.setText("女");
                    }
                    break;
                case 4:
                    String phone = data.getStringExtra("nameAfter");
                    tv_phone.setText(phone);
                    break;
            }
        }
    }

    /**
     * Runs on the posting thread, since no thread mode is given. "reload_suc" repeats the fetch,
     * "reload_fail" shows the fetch-failure message, "user_clean" passes this activity to
     * AppManager.userClean, and other messages are ignored.
     */
    @Subscribe
    public void reLoadMsg(EventMsg event) {
        if ("reload_suc".equals(event.getMsg())) {
            initData();
        } else if ("reload_fail".equals(event.getMsg())) {
            WindowUtils.showMsg(AccountDetailActivity.this,"获取详情失败");
        } else if ("user_clean".equals(event.getMsg())) {
            AppManager.getAppManager().userClean(this);
        }
    }

    /**
     * Start and end calls bracket each visible span of this page under the same pageName.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
