/*
 * Confirms a wallet security code chosen on an earlier screen. The code arrives as the "password"
 * intent extra, and the user types it again into the security field. A match sends an MD5 of it,
 * with the stored cid and token, to the server. A result code of 1 saves the hash into the
 * "meiyan" preferences map, opens the wallet screen and closes the earlier password screens; 0
 * asks for re-entry; any other code starts a re-login. The activity stays on EventBus from
 * onCreate to onDestroy so a re-login result can retry the request.
 */
package com.fenvatra.meiyan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.event.EventMsg;
import com.fenvatra.meiyan.net.MyHttpParams;
import com.fenvatra.meiyan.utils.AppManager;
import com.fenvatra.meiyan.utils.NetUtils;
import com.fenvatra.meiyan.utils.SPUtils;
import com.fenvatra.meiyan.utils.WindowUtils;
import com.fenvatra.meiyan.view.SecurityPasswordEditText;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.common.util.MD5;
import org.xutils.x;

public class ConfirmPassWordActivity extends BaseActivity {

    /**
     * Page name reported to analytics in onResume and onPause, so each start has a matching end.
     */
    String pageName = "ConfirmPassWordActivity_确认钱包安全码";
    private SecurityPasswordEditText passwordEditText;
    /**
     * client_object and client_action are passed to MyHttpParams together with the endpoint to
     * choose the server operation.
     */
    private String client_object = "mywallet";
    private String client_action = "set_wallet_password";
    private SPUtils spUtils;
    private String newPwd;
    private String cid;
    private String token;
    private MyHttpParams params;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_pass_word);
        // EventBus rejects a second registration of the same subscriber, so the check guards
        // against it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        Intent intent = getIntent();
        if (intent != null) {
            // newPwd stays null when the extra is absent.
            newPwd = intent.getStringExtra("password");
        }
        spUtils = SPUtils.getInstance(this);
        setTitle("我的钱包");
        passwordEditText = (SecurityPasswordEditText) findViewById(R.id.spet_act_confirm_password);
        setIsLoadSuc(true);
        passwordEditText.setSecurityEditCompleListener(new SecurityPasswordEditText.SecurityEditCompleListener() {
            @Override
            public void onNumCompleted(String num) {
                // The whole typed code is compared with the first entry, and a mismatch closes
                // this screen instead of allowing another try here.
                if (newPwd.equals(num)) {
                    setPassWord(newPwd);
                } else {
                    AppManager.getAppManager().finishActivity(ConfirmPassWordActivity.this);
                }
            }
        });
    }

    /**
     * 设置钱包密码
     */
    private void setPassWord(final String passWord) {
        // The stored session map supplies cid and token, and it is kept so that the success branch
        // can write the hash back into it.
        final Map<String, Object> readData = (Map<String, Object>) spUtils.readData("meiyan");
        cid = (String) readData.get("cid");
        token = (String) readData.get("token");
        params = new MyHttpParams(this, "http://admin.shop.example:80/app_shop/client.do", client_object,
                client_action);
        params.addBodyParameter("cid", cid);
        params.addBodyParameter("token", token);
        // Only the MD5 digest of the code is sent, never the plain digits.
        params.addBodyParameter("newPwd", MD5.md5(passWord));
        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                try {
                    // res_code picks one of three branches: 1 success, 0 rejected, and any other
                    // value is handled as an expired session.
                    int res_code = new JSONObject(result).getInt("res_code");
                    if (1 == res_code) {
                        // The digest goes into the map read earlier, and the whole map is written
                        // back, so its other keys are kept.
                        readData.put("wallet_password", MD5.md5(newPwd));
                        spUtils.writeData("meiyan", readData);
                        startActivity(new Intent(ConfirmPassWordActivity.this, PurseActivity.class));
                        AppManager.getAppManager().finishActivity(ConfirmPassWordActivity.this);
                        // Closes the earlier screens of this flow so that going back from the
                        // wallet screen does not return to them.
                        AppManager.getAppManager().finishActivity(SetPassWordActivity.class);
                        AppManager.getAppManager().finishActivity(ForgetPassWordActivity.class);
                        AppManager.getAppManager().finishActivity(InputPassWordActivity.class);
                    } else if (res_code == 0) {
                        Toast.makeText(ConfirmPassWordActivity.this, "请重新输入", Toast.LENGTH_SHORT).show();
                    } else {
                        NetUtils.reLoading(ConfirmPassWordActivity.this, spUtils);
                    }
                } catch (JSONException e) {
                    // A reply without an integer res_code is only logged and leaves the screen
                    // unchanged.
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                WindowUtils.showMsg(ConfirmPassWordActivity.this, "请求失败");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    /**
     * 重新登陆后重新执行请求
     */
    @Subscribe
    public void reloadMsg(EventMsg msg) {
        // After a successful re-login the same request is repeated with the confirmed code.
        if ("reload_suc".equals(msg.getMsg())) {// 重新获取数据
            setPassWord(newPwd);
        } else if ("reload_fail".equals(msg.getMsg())) {
            WindowUtils.showMsg(this, "请求失败");
        } else if ("user_clean".equals(msg.getMsg())) {// 账号异常
            AppManager.getAppManager().userClean(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate so the bus stops delivering events to this
        // destroyed activity.
        EventBus.getDefault().unregister(this);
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
    }
}
