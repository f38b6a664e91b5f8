/*
 * Verifies the user's phone number with an SMS code before the wallet password can be reset. cid
 * and token are read from the "meiyan" preferences at start and sent with both requests. Tapping
 * "get code" checks the phone number and requests a code. On success, a Timer posts one message
 * per second to the Handler, which drives a 60-second countdown on the code button. Tapping "next"
 * sends the typed code for validation and opens SetPassWordActivity when the server returns
 * res_code 1.
 */
package com.fenvatra.meiyan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.net.MyHttpParams;
import com.fenvatra.meiyan.utils.CommonUtils;
import com.fenvatra.meiyan.utils.NetUtils;
import com.fenvatra.meiyan.utils.SPUtils;
import com.fenvatra.meiyan.utils.WindowUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.x;

/**
 * 忘记钱包密码 进行手机验证
 */
public class ForgetPassWordActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
    private EditText et_phone;
    private EditText et_vCode;
    private TextView tv_getCode;
    private Button btn_next;
    private String client_object = "mywallet";
    private String getCode_action = "get_wallet_pwd_code";
    private SPUtils spUtils;
    private String cid;
    private String token;
    private MyHttpParams params;
    private Timer timer;
    /**
     * Seconds left in the countdown. setTime sets it and the handler decrements it.
     */
    private long second;
    /**
     * This Handler is created with the activity on the main thread. The Timer's background thread
     * therefore sends messages here instead of touching views itself.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                switch (msg.what) {
                    case 0:
                        // l is the value before the decrement. Starting from 60, the ticks show
                        // "60s" down to "0s". At l = -1 the timer is cancelled and the button is
                        // restored, so there are 61 ticks in all.
                        long l = second--;
                        if (l >= 0) {
                            //倒计时
                            tv_getCode.setTextColor(getResources().getColor(R.color.text_color_grey));
                            tv_getCode.setClickable(false);
                            tv_getCode.setText(String.valueOf(l) + "s");
                        } else {
                            if (timer != null) {
                                timer.cancel();
                                // The timer is nulled so setTime creates a new Timer next time,
                                // because a cancelled Timer cannot schedule again.
                                timer = null;
                            }
                            tv_getCode.setTextColor(getResources().getColor(R.color.themeColor));
                            tv_getCode.setClickable(true);
                            tv_getCode.setText(String.valueOf("获取验证码"));
                        }
                        break;
                    default:
                        break;
                }
            }
        }

    };
    /**
     * Holds res_msg from the code request, which is shown as the toast text when res_code is not
     * 1.
     */
    private String backCode;
    private String phone;
    String pageName = "ForgetPassWordActivity_忘记钱包安全码";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pass_word);

        setTitle("验证手机号");
        spUtils = SPUtils.getInstance(this);
        Map<String, ?> map = spUtils.readData("meiyan");
        // Both values are cast straight from the stored map; a missing key gives null, which is
        // then sent as the parameter value.
        cid = (String) map.get("cid");
        token = (String) map.get("token");

        initView();

        initData();
        setIsLoadSuc(true);
        initEvent();
    }

    public void initView() {
        et_phone = (EditText) findViewById(R.id.et_act_forget_password_phone);
        et_vCode = (EditText) findViewById(R.id.et_act_forget_password_vCode);
        tv_getCode = (TextView) findViewById(R.id.tv_act_forget_password_getCode);
        // The get-code button starts disabled; afterTextChanged enables it once the phone field
        // has non-blank text.
        tv_getCode.setClickable(false);
        btn_next = (Button) findViewById(R.id.btn_act_forget_password_next);
    }

    public void initData() {
    }

    public void initEvent() {
        et_phone.addTextChangedListener(this);
        tv_getCode.setOnClickListener(this);
        btn_next.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_act_forget_password_next://下一步
                if (!NetUtils.isNetworkConnected(this)) {
                    Toast.makeText(ForgetPassWordActivity.this, "无网络，请检查您的网络", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The code is trimmed and checked for emptiness locally, so no request is sent for
                // a blank entry.
                String inputCode = et_vCode.getText().toString().trim();
                if (TextUtils.isEmpty(inputCode)) {
                    Toast.makeText(ForgetPassWordActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
                    return;
                }
                checkCode(inputCode);
                break;
            case R.id.tv_act_forget_password_getCode://获取验证码
                if (!NetUtils.isNetworkConnected(this)) {
                    Toast.makeText(ForgetPassWordActivity.this, "无网络，请检查您的网络", Toast.LENGTH_SHORT).show();
                    return;
                }
                phone = et_phone.getText().toString();
                // The phone number must pass CommonUtils.isPhone before any request; otherwise
                // only a message is shown.
                if (CommonUtils.isPhone(phone)) {
                    getCode();
                } else {
                    WindowUtils.showMsg(ForgetPassWordActivity.this, "请输入正确的手机号");
                }
                break;
        }

    }

    private void checkCode(String inputCode) {
        // The phone number is read from the field again here. The value sent is whatever the field
        // holds now, which may differ from the number the code was requested for.
        phone = et_phone.getText().toString();
        params = new MyHttpParams(ForgetPassWordActivity.this, "http://admin.server.example:80/app/client.do", client_object, "validate_wallet_pwd_code");
        params.addBodyParameter("cid", cid);
        params.addBodyParameter("token", token);
        params.addBodyParameter("mobile", phone);
        params.addBodyParameter("verificationCode", inputCode);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // res_code is cast to Integer, so the server must send it as a JSON integer. A
                    // malformed body lands in the JSONException catch and nothing else happens.
                    int res_code = ((Integer) jsonObject.get("res_code")).intValue();
                    String res_msg = jsonObject.getString("res_msg");
                    if (res_code == 1) {
                        // Only res_code 1 moves on; this screen stays open underneath
                        // SetPassWordActivity.
                        startActivity(new Intent(ForgetPassWordActivity.this, SetPassWordActivity.class));
                    } else {
                        Toast.makeText(ForgetPassWordActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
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

    //获取验证码
    private void getCode() {
        params = new MyHttpParams(ForgetPassWordActivity.this, "http://admin.server.example:80/app/client.do", client_object, getCode_action);
        params.addBodyParameter("cid", cid);
        params.addBodyParameter("token", token);
        params.addBodyParameter("mobile", phone);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int res_code = ((Integer) jsonObject.get("res_code")).intValue();
                    // res_msg is stored before res_code is checked, so it is available for the
                    // failure toast below.
                    backCode = jsonObject.getString("res_msg");
                    if (res_code == 1) {
                        setTime();
                        // Focus moves to the code field once a code has been sent.
                        et_vCode.requestFocus();
                    } else {
                        Toast.makeText(ForgetPassWordActivity.this, backCode, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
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

    //设置倒计时
    private void setTime() {
        // Each successful request restarts the count at 60. An existing Timer is reused.
        second = 60;
        if (timer == null) {
            timer = new Timer();
        }
        //定时进行倒计时
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
            }
        }, 0, 1000);
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    //手机验证
    @Override
    public void afterTextChanged(Editable s) {
        // The trimmed text is checked, so a phone field holding only spaces keeps the button
        // disabled and grey.
        String trim = et_phone.getText().toString().trim();
        if (TextUtils.isEmpty(trim)) {
            tv_getCode.setTextColor(getResources().getColor(R.color.text_color_grey));
            tv_getCode.setClickable(false);
        } else {
            tv_getCode.setTextColor(getResources().getColor(R.color.themeColor));
            tv_getCode.setClickable(true);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // The page name is passed to analytics page tracking, started here and ended in onPause.
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }

}
