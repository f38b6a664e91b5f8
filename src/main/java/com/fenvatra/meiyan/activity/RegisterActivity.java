/*
 * Runs phone-number registration. Typing a phone number enables a "get code" link, which fetches a
 * captcha image and shows it in an IdentifyingDialog, and a second request checks the captcha the
 * user types. When that check succeeds, a 60-second countdown locks the link. The register button
 * then sends phone, role, SMS code and referee number: personal accounts are logged in by phone
 * and their session saved to SharedPreferences, while company accounts go on to
 * RegisterChooseActivity. Every request goes to the same client.do endpoint with object "user" and
 * differs only by action name, and the shared phone field ties the captcha check to the number
 * read at the last get-code click.
 */
package com.fenvatra.meiyan.activity;

import android.annotation.SuppressLint;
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
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.event.EventMsg;
import com.fenvatra.meiyan.model.User;
import com.fenvatra.meiyan.net.MyHttpParams;
import com.fenvatra.meiyan.utils.AppManager;
import com.fenvatra.meiyan.utils.CommonUtils;
import com.fenvatra.meiyan.utils.NetUtils;
import com.fenvatra.meiyan.utils.SPUtils;
import com.fenvatra.meiyan.utils.WindowUtils;
import com.fenvatra.meiyan.widget.IdentifyingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.x;

/**
 * 注册
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

    /**
     * Row holding the referee-number input; the personal radio button shows it and the company
     * radio button hides it.
     */
    private RelativeLayout rl_refereeNum;
    private EditText et_refereeNum;
    private EditText et_phone;
    private EditText et_vCode;
    private TextView tv_getCode;
    private Button btn_register;
    private RadioButton rbPersonal;
    private RadioButton rbCompany;

    /**
     * Set on each valid get-code click and again at registration; getCode and registReceive both
     * send whatever value it holds at that moment.
     */
    private String phone;
    private String vCode;
    private String refereeNum;
    /**
     * Created on the first successful captcha fetch and reused afterwards, so its refresh and
     * input listeners are attached only once.
     */
    private IdentifyingDialog identifyingDialog;

    /**
     * Countdown value; setTime sets it to 60 and each handler tick displays it and then decrements
     * it.
     */
    private long second;
    /**
     * Non-null only while a countdown runs; the handler cancels and clears it once the count
     * passes zero.
     */
    private Timer timer;

    /**
     * Object name sent with every request; the action strings below select the operation on the
     * shared endpoint.
     */
    private String client_object = "user";

    //获取验证码接口参数
    private String getCode_action = "get_numCode_regist_login";

    //注册接口参数
    private String client_action = "add_user_rgist";
    /**
     * Shared by loginApp, getCode and registReceive; each of them assigns a fresh instance before
     * sending, so parameters from an earlier request are not carried over.
     */
    private MyHttpParams params;

    /**
     * Set at submit time to "10" when the personal radio button is checked, otherwise to an empty
     * string; the success callback compares it with "10" to choose between login and the company
     * flow.
     */
    private String userType;


    /**
     * Built on the main thread together with the activity, so messages posted from the Timer's
     * background thread are handled on the main thread, where the views may be changed.
     */
    private Handler handler = new Handler() {
        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                switch (msg.what) {
                    case 0:
                        // Post-decrement: the value shown is the one before decrementing. Starting
                        // from 60, the link reads 60s, 59s … 0s over 61 ticks, and the next tick
                        // sees -1 and restores the link.
                        long time = second--;
                        if (time >= 0) {
                            tv_getCode.setTextColor(getResources().getColor(R.color.text_color_grey));
                            tv_getCode.setClickable(false);
                            tv_getCode.setText(String.valueOf(time) + "s");

                        } else {
                            // Cancelling stops further ticks, and clearing the field lets the next
                            // setTime create a new Timer, because a cancelled java.util.Timer
                            // rejects new tasks.
                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                            }
                            tv_getCode.setTextColor(getResources().getColor(R.color.themeColor));
                            tv_getCode.setClickable(true);
                            tv_getCode.setText(String.valueOf("获取验证码"));

                        }
                        break;


                }
            }
        }
    };
    String pageName = "RegisterActivity_注册";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register,false);
        setTitle("注册");

        // Views must be looked up before initEvent attaches listeners to them.
        initView();

        setIsLoadSuc(true);
        initEvent();
    }

    public void initView() {
        rl_refereeNum = (RelativeLayout) findViewById(R.id.rl_act_register_refreeNum);

        et_refereeNum = (EditText) findViewById(R.id.et_act_register_refereeNum);
        et_phone = (EditText) findViewById(R.id.et_act_register_phone);
        et_vCode = (EditText) findViewById(R.id.et_act_register_vCode);
        tv_getCode = (TextView) findViewById(R.id.tv_act_register_getCode);
        // The link stays inactive until afterTextChanged sees a non-empty phone number.
        tv_getCode.setClickable(false);
        btn_register = (Button) findViewById(R.id.btn_act_register);

        rbPersonal = (RadioButton) findViewById(R.id.rb_act_register_user_type_personal);
        rbCompany = (RadioButton) findViewById(R.id.rb_act_register_user_type_company);


    }

    /**
     * Edits to the phone field drive the link's state; clicks on the link, the register button and
     * both radio buttons all go to onClick.
     */
    public void initEvent() {
        et_phone.addTextChangedListener(this);
        tv_getCode.setOnClickListener(this);
        btn_register.setOnClickListener(this);

        rbCompany.setOnClickListener(this);
        rbPersonal.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.tv_act_register_getCode:
                    // Checks the network first, then the phone format; only a number that passes
                    // both is stored and passed on to getCode.
                    if (NetUtils.isNetworkConnected(this)) {
                        phone = et_phone.getText().toString();
                        if (CommonUtils.isPhone(phone)) {
                            getCode();
                        } else {
                            WindowUtils.showMsg(this, "请输入正确的手机号");
                        }
                    } else {
                        Toast.makeText(this, "无网络，请检查您的网络", Toast.LENGTH_SHORT).show();
                    }

                    break;
                case R.id.btn_act_register:
                    if (NetUtils.isNetworkConnected(this)) {
                        // Disabled to block repeat submissions while the request runs; the
                        // callbacks re-enable it on error, on any result other than 1, and after
                        // starting the company flow.
                        btn_register.setEnabled(false);
                        loginApp();
                    } else {
                        Toast.makeText(this, "无网络，请检查您的网络", Toast.LENGTH_SHORT).show();
                    }

                    break;
                case R.id.rb_act_register_user_type_personal:
                    // The personal option shows the referee row and registers in one step; the
                    // company option hides the row and continues to a further screen, hence "下一步".
                    rl_refereeNum.setVisibility(View.VISIBLE);
                    btn_register.setText("立即注册");
                    break;
                case R.id.rb_act_register_user_type_company:
                    rl_refereeNum.setVisibility(View.GONE);
                    btn_register.setText("下一步");
                    break;
            }
        }
    }

    private void loginApp() {
        phone = et_phone.getText().toString();
        vCode = et_vCode.getText().toString();
        // Only the referee number is trimmed, while phone and code are sent as typed; the referee
        // text is sent even while its row is hidden.
        refereeNum = et_refereeNum.getText().toString().trim();

        params = new MyHttpParams(this, "http://api.example:80/app_service/client.do", client_object, client_action);
        params.addBodyParameter("mobile", phone);
        // Role "10" marks a personal account; for a company account the role is sent empty.
        userType = rbPersonal.isChecked() ? "10" : "";
        params.addBodyParameter("role", userType);
        params.addBodyParameter("verificationCode", vCode);
        params.addBodyParameter("refereeNum", refereeNum);


        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(result);
                    // A res_code of 1 means registered; 0 and every other value both re-enable the
                    // button and show the server's res_msg.
                    int res_code = (int) jsonObject.get("res_code");

                    if (res_code == 1) {
                        if (userType.equals("10")) {
                            Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
                            // loginUser is asynchronous, so both activities are finished here
                            // before its response arrives; its callback later saves the session
                            // and posts the load event.
                            loginUser(phone);
                            AppManager.getAppManager().finishActivity(RegisterActivity.class);
                            AppManager.getAppManager().finishActivity(LoginOrRegisterActivity.class);
                        } else {
                            // A company registration passes the phone number on to
                            // RegisterChooseActivity and keeps this screen open with the button
                            // enabled.
                            Intent intent = new Intent(RegisterActivity.this, RegisterChooseActivity.class);
                            intent.putExtra("mobile", phone);
                            startActivity(intent);
                            btn_register.setEnabled(true);
                        }

                    } else if (res_code == 0) {
                        btn_register.setEnabled(true);
                        String res_msg = (String) jsonObject.get("res_msg");
                        Toast.makeText(RegisterActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                    } else {
                        btn_register.setEnabled(true);
                        String res_msg = (String) jsonObject.get("res_msg");
                        Toast.makeText(RegisterActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                btn_register.setEnabled(true);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 登录
     */
    private void loginUser(String phone) {
        final String client_object = "user";
        final String client_loginAction = "user_login_phone";
        // Both the literal string "null" and an empty value skip the login request entirely.
        if ("null".equals(phone) || TextUtils.isEmpty(phone)) {

        } else {
            MyHttpParams params = new MyHttpParams(this, "http://api.example:80/app_service/client.do", client_object, client_loginAction);

            params.addBodyParameter("mobile", phone);
            params.addBodyParameter("onlyPhone", "1");

            params.setConnectTimeout(5000);
            params.setCancelFast(true);
            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    // 响应中含有 token，不写入日志
                    User user = new Gson().fromJson(result, User.class);
                    // Gson maps the whole response onto User, so token, cid and userInfo arrive in
                    // the same object as res_code. On 1 the session is stored, subscribers receive
                    // a "load" event and this activity is finished; on 0 res_msg is shown, and
                    // other codes are ignored.
                    int res_code = (int) user.getRes_code();
                    String res_msg = user.getRes_msg();
                    if (1 == res_code) {
                        saveUserInfoToSp(user);
                        EventBus.getDefault().post(new EventMsg("load"));
                        AppManager.getAppManager().finishActivity(RegisterActivity.this);

                    } else if (res_code == 0) {
                        Toast.makeText(RegisterActivity.this, res_msg, Toast.LENGTH_SHORT).show();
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
    }

    /**
     * 用户登录之后的信息保存到SharePreferences
     */
    private void saveUserInfoToSp(User user) {
        SPUtils spUtils = SPUtils.getInstance(this);
        Map<String, Object> map = new HashMap<>();
        User.UserInfoEntity userInfo = user.getUserInfo();
        // isLoad, token and cid are always written; name, phone, role, portrait and serialNo are
        // added only when the role code is "10".
        map.put("isLoad", true);
        map.put("token", user.getToken());
        map.put("cid", user.getCid());

        if (userInfo.getRoleCode().equals("10")) {
            map.put("name", userInfo.getUserName());
            map.put("phone", userInfo.getUserPhone());
            map.put("role", userInfo.getRoleCode());
            map.put("portrait", userInfo.getHeadUrl());
            map.put("serialNo", userInfo.getSerialNo());
        }

        // All entries go into the store named "meiyan" in a single write.
        spUtils.writeData("meiyan", map);
    }

    private void getCode() {
        params = new MyHttpParams(this, "http://api.example:80/app_service/client.do", client_object, getCode_action);
        params.addBodyParameter("mobile", phone);
        LogUtil.e(params.toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(result);
                    int res_code = (int) jsonObject.get("res_code");
                    if (res_code == 1) {
                        // A successful response carries the captcha image URL shown in the dialog;
                        // the countdown starts only after registReceive accepts the typed answer.
                        String codeImageUrl = jsonObject.getString("codeImageUrl");
                        if (identifyingDialog == null) {
                            identifyingDialog = new IdentifyingDialog(RegisterActivity.this, true);
                            identifyingDialog.setOnRefreshClick(new IdentifyingDialog.OnRefreshClickListener() {
                                @Override
                                public void onRefresh() {
                                    // Refresh repeats this request for the same stored phone,
                                    // replacing the image in the open dialog.
                                    getCode();
                                }
                            });

                            identifyingDialog.setOnIdentifyingListener(new IdentifyingDialog.OnIdentifyingListener() {
                                @Override
                                public void onIdentifying(String identifying) {
                                    registReceive(identifying);
                                }
                            });
                        }
                        if (identifyingDialog != null) {
                            // The dialog is shown and its input cleared only when it is closed, so
                            // a refresh or retry while it is open keeps it up and only swaps the
                            // image.
                            if (!identifyingDialog.isShowing()) {//图形验证码弹窗没有显示状态
                                identifyingDialog.show();
                                identifyingDialog.clearIdentifying();
                            }
                        }
                        identifyingDialog.setIdentifyingImage(codeImageUrl);
                    } else {
                        String res_msg = jsonObject.getString("res_msg");
                        Toast.makeText(RegisterActivity.this, res_msg, Toast.LENGTH_SHORT).show();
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

    /**
     * 图形验证码验证接口
     */
    private void registReceive(String identifying) {
        // This local action shadows the registration action field, and params is replaced, so the
        // field still holds the registration action for loginApp.
        String client_action = "regist_receive_numCode";
        params = new MyHttpParams(this, "http://api.example:80/app_service/client.do", client_object, client_action);
        params.addBodyParameter("mobile", phone);
        params.addBodyParameter("numCode", identifying);
        LogUtil.e(params.toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(result);
                    int res_code = (int) jsonObject.get("res_code");
                    String res_msg = jsonObject.getString("res_msg");
                    // Accepted captcha: close the dialog, start the 60-second lock on the link and
                    // move focus to the SMS code field.
                    if (res_code == 1) {
                        if (identifyingDialog != null) {
                            if (identifyingDialog.isShowing()) {
                                identifyingDialog.dismiss();
                            }
                        }
                        setTime();
                        et_vCode.requestFocus();

                    } else if (res_code == 0) {
                        // Wrong captcha (res_code 0): getCode loads a new image into the
                        // still-open dialog and the typed answer is cleared; other codes only show
                        // the message.
                        Toast.makeText(RegisterActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                        getCode();
                        identifyingDialog.clearIdentifying();
                    } else {
                        Toast.makeText(RegisterActivity.this, res_msg, Toast.LENGTH_SHORT).show();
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
        // Starting value for the countdown. The task runs immediately and then every 1000 ms, so
        // the link stays locked for about 61 seconds.
        second = 60;
        if (timer == null) {
            timer = new Timer();
        }
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                // Runs on the Timer thread, so it only posts message 0 and leaves every view
                // update to the handler.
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

    @SuppressLint("NewApi")
    @Override
    public void afterTextChanged(Editable s) {
        // Enables the link whenever the trimmed phone text is non-empty; the number's format is
        // checked only when the link is clicked.
        if (TextUtils.isEmpty(et_phone.getText().toString().trim())) {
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
        // Page start and end are paired in onResume and onPause under pageName for Umeng page
        // analytics.
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }
}
