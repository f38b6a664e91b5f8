/*
 * Lets the user pick male or female and saves the choice on the server for either the signed-in
 * user or another user, depending on the "change" extra. Tapping a row sets gender to "M" or "F"
 * and calls saveGender. saveGender sends the gender with the cid and token from saved preferences.
 * On success it returns the gender to the caller, caches it locally only for the user's own
 * account, posts "updateAccount" and finishes. Other server codes go to NetUtils.reLoading, and a
 * "reload_suc" event sends the gender held in the field again.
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

import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.event.EventMsg;
import com.fenvatra.meiyan.net.MyHttpParams;
import com.fenvatra.meiyan.utils.AppManager;
import com.fenvatra.meiyan.utils.NetUtils;
import com.fenvatra.meiyan.utils.SPUtils;
import com.fenvatra.meiyan.utils.WindowUtils;
import com.fenvatra.meiyan.widget.LoadDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.x;

/**
 * 选择性别的activity
 */
public class SelectGenderActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout rl_man, rl_women;
    private String client_object = "user";

    private String client_action = "update_user";
    /**
     * gender keeps the last choice so that a retry after re-login can send it again. change and
     * userId come from the launching intent.
     */
    private String gender, cid, token, change, userId;
    String pageName="SelectGenderActivity_性别";
    private MyHttpParams params;
    private LoadDialog dialog;
    private SPUtils spUtils;
    /**
     * A message with what 1 sends the stored gender again. Any other code is ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {

                switch (msg.what) {
                    case 1:
                        saveGender(gender);
                        break;
                }
            }
        }
    };

    private TextView tv_left;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_gender);
        setTitle("性别");
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        Intent intent = getIntent();
        // change is expected to be "mine" or "other". With any other value, saveGender sends no
        // userId.
        if (intent != null) {
            change = intent.getStringExtra("change");
            userId = intent.getStringExtra("userId");
        }
        spUtils = SPUtils.getInstance(this);
        //初始化
        tv_left = new TextView(this);
        tv_left.setText("取消");
        tv_left.setTextColor(getResources().getColor(R.color.whiteColor));
        rl_man = (RelativeLayout) findViewById(R.id.rl_activity_gender_man);
        rl_women = (RelativeLayout) findViewById(R.id.rl_activity_gender_women);
        setIsLoadSuc(true);
        //控件设置
        tv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes without setting a result, so the caller sees no gender.
                AppManager.getAppManager().finishActivity(SelectGenderActivity.this);
            }
        });
        rl_man.setOnClickListener(this);
        rl_women.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.rl_activity_gender_man:
                    gender = "M";
                    saveGender(gender);
                    break;
                case R.id.rl_activity_gender_women:
                    gender = "F";
                    saveGender(gender);
                    break;
            }
        }
    }

    /**
     *  保存客户性别
     * @param gender 用户性别：M为男，F为女
     */
    private void saveGender(final String gender) {
        // A new dialog is made unless one is already showing, so a retry keeps the dialog that is
        // still visible.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new LoadDialog(this, false, "正在修改...");
            dialog.show();
        }
        // Preferences are read on every call, so a retry after "reload_suc" sends whatever cid and
        // token are saved at that moment.
        Map<String, ?> userInfos = spUtils.readData("meiyan");
        cid = (String) userInfos.get("cid");
        token = (String) userInfos.get("token");
        params = new MyHttpParams(this, "http://admin.example:80/app/client.do", client_object, client_action);
        params.addBodyParameter("cid", cid);
        params.addBodyParameter("token", token);
        params.addBodyParameter("gender", gender);
        // "mine" sends the user's own cid as userId. "other" sends the userId passed in by the
        // caller.
        if ("mine".equals(change)) {
            params.addBodyParameter("userId", cid);
        } else if ("other".equals(change)) {
            params.addBodyParameter("userId", userId);
        }
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                try {

                    JSONObject jsonObject = new JSONObject(result);
                    int res_code = jsonObject.getInt("res_code");
                    // A res_code of 1 is success and 0 shows "修改失败". Any other code starts a
                    // re-login through NetUtils.reLoading.
                    if (1 == res_code) {
                        Intent intent = new Intent();
                        intent.putExtra("gender", gender);
                        // The result is set before the finish call so that the caller receives the
                        // new gender.
                        setResult(Activity.RESULT_OK, intent);
                        if ("mine".equals(change)) {
                            // Only the user's own gender is written to the local preferences.
                            // Editing another user changes only the server.
                            Map<String, Object> map = new HashMap<>();
                            map.put("gender", gender);
                            spUtils.writeData("meiyan", map);
                        }
                        // Posts "updateAccount" so that other screens subscribed to EventBus can
                        // refresh.
                        EventBus.getDefault().post(new EventMsg("updateAccount"));
                        AppManager.getAppManager().finishActivity(SelectGenderActivity.this);
                        WindowUtils.showMsg(SelectGenderActivity.this, "修改成功");
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } else if (res_code == 0) {
                        WindowUtils.showMsg(SelectGenderActivity.this, "修改失败");
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } else {
                        // The dialog stays up here. It is dismissed by the later reload event or
                        // reused by the retry.
                        NetUtils.reLoading(SelectGenderActivity.this, spUtils);
                    }
                } catch (JSONException e) {
                    // A body that is not valid JSON only prints the stack trace, and the screen
                    // stays open.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 界面操作事件
     * @param msg
     */
    @Subscribe
    public void reLoadMsg(EventMsg msg) {
        // After a successful re-login, saveGender runs again with the field's value.
        if ("reload_suc".equals(msg.getMsg())) {
            saveGender(gender);
        } else if ("reload_fail".equals(msg.getMsg())) {
            if (null != dialog && dialog.isShowing()) {
                dialog.dismiss();
            }
            // On a failed re-login the dialog closes and "修改失败" is shown.
            Toast.makeText(this, "修改失败", Toast.LENGTH_SHORT).show();
        } else if ("user_clean".equals(msg.getMsg())) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // The dialog is dismissed before userClean so it does not outlive the cleanup.
            AppManager.getAppManager().userClean(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registration in onCreate.
        EventBus.getDefault().unregister(this);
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
