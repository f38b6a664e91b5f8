/*
 * First step of changing the phone number: the user types a number, asks for a verification code,
 * types the code, and on a match ConfirmPhoneActivity opens with the code and the number. getCode
 * sends mobile, cid and token to get_user_verificationCode and keeps the server's "yzm" value in
 * backCode, which the next button compares with the typed code on the device. A Timer posts
 * message 0 each second to the handler, which counts the code button down from 60 and then
 * restores it; message 1 retries getCode 3 seconds after a reload was asked for. The next button
 * stays disabled until a code request returns res_code 1.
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
import org.xutils.x;

/**
 * 修改手机号
 */
public class ChangePhoneActivity extends BaseActivity implements View.OnClickListener,TextWatcher{

    private EditText et_phone;
    private EditText et_vCode;
    private TextView tv_getCode;
    private Button btn_next;
    private String client_object = "user";
    private String getCode_action = "get_user_verificationCode";

    private SPUtils spUtils;
    private String phone;
    private String cid;
    private String token;
    private MyHttpParams params;
    private String backCode;
    private String vCode;
    /**
     * Seconds left in the countdown; set to 60 by setTime and lowered by one per tick in the
     * handler.
     */
    private long second;
    private Timer timer;
    /**
     * Made on the main thread with the activity, so handleMessage runs there and can touch views;
     * TimerTask runs on the Timer's own thread and reaches the views only through this handler.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg == null)
                return;
            switch (msg.what) {
                case 0:
                    // Post-decrement shows the value before lowering it: ticks show 60, 59, ... 0,
                    // and the 62nd tick reads -1 and restores the button.
                    long time = second--;
                    if (time >= 0) {
                        tv_getCode.setTextColor(getResources().getColor(R.color.text_color_grey));
                        tv_getCode.setClickable(false);
                        tv_getCode.setText(String.valueOf(time) + "s");
                    } else {
                        // A cancelled Timer cannot schedule tasks again, so it is nulled and
                        // setTime makes a fresh one for the next countdown.
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                        tv_getCode.setTextColor(getResources().getColor(R.color.themeColor));
                        // Undoes the setEnabled(false) from the click that started the countdown.
                        tv_getCode.setEnabled(true);
                        tv_getCode.setClickable(true);
                        tv_getCode.setText(String.valueOf("获取验证码"));
                    }
                    break;

                case 1:
                    // Delayed retry posted after a reply that needed a reload; it uses the phone
                    // number stored in the field from the last click.
                    getCode();
                    break;
            }
        }
    };
    String pageName = "ChangePhoneActivity_修改手机号";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone);

        setTitle("修改手机号");
        spUtils = SPUtils.getInstance(this);
        initView();
        setIsLoadSuc(true);
        initData();
        initEvent();

    }

    public void initView() {
        et_phone = (EditText) findViewById(R.id.et_act_change_phone_phone);
        et_vCode = (EditText) findViewById(R.id.et_act_change_phone_vCode);
        tv_getCode = (TextView) findViewById(R.id.tv_act_change_phone_getCode);
        // Not clickable until a phone number is typed; afterTextChanged switches this.
        tv_getCode.setClickable(false);
        btn_next = (Button) findViewById(R.id.btn_act_change_phone);
        // Enabled only by a code reply with res_code 1, so backCode has been set before this
        // button can be clicked.
        btn_next.setEnabled(false);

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
        if (v == null)
            return;

        switch (v.getId()) {
            case R.id.btn_act_change_phone:
                if(NetUtils.isNetworkConnected(this)) {
                    String inputCode = et_vCode.getText().toString().trim();
                    if (TextUtils.isEmpty(inputCode)) {
                        Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Compared against the trimmed input; the check happens on the device and no
                    // request is sent.
                    if (backCode.equals(inputCode)) {
                        Intent intent = new Intent(ChangePhoneActivity.this, ConfirmPhoneActivity.class);
                        // Passes on the code that was checked and the number it was requested for.
                        intent.putExtra("code", backCode);
                        intent.putExtra("srcMobile", phone);
                        startActivity(intent);
                    } else {
                        Toast.makeText(this, "校验失败", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(this, "无网络，请检查您的网络", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_act_change_phone_getCode:
                if(NetUtils.isNetworkConnected(this)) {
                    // Not trimmed, unlike the code input; CommonUtils.isPhone decides whether the
                    // text is accepted.
                    phone = et_phone.getText().toString();
                    if (CommonUtils.isPhone(phone)) {
                        getCode();
                        // The countdown starts at once, whatever the request's outcome, and
                        // disabling the view blocks more taps until the countdown ends.
                        setTime();
                        tv_getCode.setEnabled(false);
                    } else {
                        WindowUtils.showMsg(ChangePhoneActivity.this, "请输入正确的手机号");
                    }
                }else {
                    Toast.makeText(this, "无网络，请检查您的网络", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * 获取验证码
     */
    private void  getCode() {
        // cid and token are read at each call, so the retry from message 1 uses the values stored
        // by then.
        Map<String,?> readData = spUtils.readData("meiyan");
        cid = (String) readData.get("cid");
        token = (String) readData.get("token");

        params = new MyHttpParams(ChangePhoneActivity.this, "http://api.example:80/app/client.do", client_object, getCode_action);

        params.addBodyParameter("mobile", phone);
        params.addBodyParameter("cid", cid);
        params.addBodyParameter("token", token);

        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The cast needs res_code to be a JSON integer; get and the res_msg cast throw
                    // if a key is missing, which ends in the catch block.
                    int res_code = (int) jsonObject.get("res_code");
                    // Overwritten on every parsed reply, with an empty string when "yzm" is
                    // absent, including for refused requests.
                    backCode = jsonObject.optString("yzm");
                    String res_msg = (String) jsonObject.get("res_msg");

                    if(res_code == 1){
                        et_vCode.requestFocus();
                        btn_next.setEnabled(true);
                    }else if(res_code == 0 ) {
                        Toast.makeText(ChangePhoneActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                    }else {
                        NetUtils.reLoading(ChangePhoneActivity.this, spUtils);
                        // Retries after a fixed 3000 ms through message 1, without waiting for any
                        // reload event.
                        handler.sendEmptyMessageDelayed(1,3000);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void setTime() {
        second = 60;
        if (timer == null) {
            timer = new Timer();
        }
        // Delay 0 and period 1000 ms, so the first tick, showing 60, comes straight away.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
            }
        },0, 1000);
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Only turns the code button's colour and clickability on or off; while it is disabled during
     * a countdown, being clickable still lets no click through.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (TextUtils.isEmpty(et_phone.getText().toString().trim())) {
            tv_getCode.setTextColor(getResources().getColor(R.color.text_color_grey));
            tv_getCode.setClickable(false);
        } else {
            tv_getCode.setTextColor(getResources().getColor(R.color.themeColor));
            tv_getCode.setClickable(true);
        }
    }
    /**
     * onResume and onPause mark start and end of this page for MobclickAgent under pageName.
     */
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName);
    }
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }
}
