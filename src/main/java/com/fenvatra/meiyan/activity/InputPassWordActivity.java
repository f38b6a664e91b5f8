/*
 * Asks for the wallet security code and checks it with the server before opening the wallet. The
 * password widget hands the finished entry to verificationPW. That method reads cid and token from
 * the "meiyan" preferences that LoginActivity writes, and sends a validate_wallet_password
 * request. On res_code 1 it opens PurseActivity and closes this screen; on res_code 0 it shows an
 * error and clears the entry so the user can try again. The forget link opens
 * ForgetPassWordActivity on top without closing this prompt.
 */
package com.fenvatra.meiyan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.model.WalletPassWord;
import com.fenvatra.meiyan.net.MyHttpParams;
import com.fenvatra.meiyan.utils.AppManager;
import com.fenvatra.meiyan.utils.SPUtils;
import com.fenvatra.meiyan.view.SecurityPasswordEditText;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.common.util.MD5;
import org.xutils.x;

public class InputPassWordActivity extends BaseActivity {
    private SecurityPasswordEditText passwordEditText;
    private TextView tv_forget;
    private SPUtils spUtils;//存储对象
    private MyHttpParams params;//网络请求对象
    private String password;//密码
    private String cid;//移动端身份验证
    private String token;//移动端身份验证
    /**
     * Object and action names passed to MyHttpParams along with the endpoint for the verification
     * request.
     */
    private String client_object = "mywallet";
    private String client_action = "validate_wallet_password";
    /**
     * Page key given to MobclickAgent in both onResume and onPause, so the start and end events
     * for this screen are paired under one name.
     */
    String pageName = "InputPassWordActivity_输入钱包安全码";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_pass_word);
        /**初始化SharedPreferences*/
        spUtils = SPUtils.getInstance(InputPassWordActivity.this);
        spUtils.readData("meiyan");

        /**查找相应的控件*/
        passwordEditText = (SecurityPasswordEditText) findViewById(R.id.spet_act_input_password);
        tv_forget = (TextView) findViewById(R.id.tv_act_input_password_forget);
        /**加载状态*/
        setIsLoadSuc(true);
        /**密码输入完成的事件回调*/
        passwordEditText.setSecurityEditCompleListener(new SecurityPasswordEditText.SecurityEditCompleListener() {
            @Override
            public void onNumCompleted(String num) {
                /** 验证密码 */
                verificationPW(num);
            }
        });

        /**当点击 "忘记密码"时*/
        tv_forget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(InputPassWordActivity.this, ForgetPassWordActivity.class));
            }
        });
    }

    /**
     * 验证密码
     */
    private void verificationPW(String passWord) {
        // Read again on every attempt so the current cid and token are sent; cid or token is null
        // when its key is absent from the stored map.
        Map<String, Object> readData = (Map<String, Object>) spUtils.readData("meiyan");
        cid = (String) readData.get("cid");
        token = (String) readData.get("token");
        /** 将身份验证的参数添加到请求中 */
        params = new MyHttpParams(this, "http://api.example:80/app/client.do", client_object, client_action);
        params.addBodyParameter("cid", cid);
        params.addBodyParameter("token", token);

        //验证密码
        int pwdLength = getIntent().getIntExtra("pwdLength",6);
        if(pwdLength == 6){
            //如果pwdLength等于6,说明是六位安全码,执行验证六位的
            params.addBodyParameter("walletPwd", passWord);
        }else{
            //通过md5加密
            params.addBodyParameter("walletPwdMD5", MD5.md5(passWord));
        }
        /** 发起请求 */
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                //获得Gson对象
                Gson gson = new Gson();
                WalletPassWord walletPassWord = gson.fromJson(result, WalletPassWord.class);
                int res_code = walletPassWord.getRes_code();
                // Only 1 and 0 are handled; any other res_code leaves the screen and the entered
                // digits as they are.
                if (1 == res_code) {
                    startActivity(new Intent(InputPassWordActivity.this, PurseActivity.class));
                    // Finished through AppManager after starting the wallet, so going back from
                    // the wallet does not return to this prompt.
                    AppManager.getAppManager().finishActivity(InputPassWordActivity.this);
                } else if (res_code == 0) {
                    Toast.makeText(InputPassWordActivity.this, "安全码错误", Toast.LENGTH_SHORT).show();
                    // Clearing lets the user type a fresh code, and completing it triggers a new
                    // verification.
                    passwordEditText.clearSecurityEdit();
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
}
