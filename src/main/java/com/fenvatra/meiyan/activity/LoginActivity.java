/*
 * Signs a user in with a phone number and an SMS code, with an image captcha that gates the SMS.
 * Tapping the get-code text calls getCode, which fetches a captcha image into IdentifyingDialog.
 * The text typed in that dialog goes to registReceive, which asks the server to send the SMS; on
 * success it unlocks the login button and starts a 60-second countdown, driven by a Timer that
 * posts to handler. loginApp then sends the phone and SMS code, stores the returned profile in the
 * "meiyan" preferences, posts EventMsg "load" and finishes with RESULT_OK. phone, params and the
 * dialog are fields shared by these steps, so the SMS request uses the phone read on the last
 * get-code tap.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.TagAliasCallback;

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
import com.ta.utdid2.android.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.x;

/**
 * Serves as its own click listener for the login button, the register link and the get-code text.
 * It is also a second text watcher on the phone field, which drives the get-code colour and
 * clickability.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
    private EditText et_phone;//手机号码
    private EditText et_vCode;//验证码
    private TextView tv_getCode;//获得验证码
    private Button btn_login;//登陆按钮
    private LinearLayout ll_register;//注册
    /**
     * True while the phone field is non-empty; set by the watcher added in initView.
     */
    private boolean hasPhone;//记录手机号码不能为空
    private boolean hasVCode;//记录验证码
    private IdentifyingDialog identifyingDialog;//验证码弹框
    private Timer timer;//倒计时
    /**
     * Counts down from 60; setTime resets it and handler decrements it on each tick.
     */
    private long second;//倒计时剩余秒数
    private MyHttpParams params;
    private String phone;//手机号码
    private String vCode;//验证码
    private String client_object = "user";
    /**
     * getCode_action is the request that sends the SMS after the captcha; the captcha image itself
     * uses a different action written inline in getCode.
     */
    private String getCode_action = "get_user_login_code";
    private String client_action = "user_login_phone";
    /**
     * handler机制
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                if (msg.what == 0) {
                    // The post-decrement shows the value before it drops: ticks show 60s, 59s ...
                    // 0s. The 62nd tick, when mSe is -1, resets the view, so a full cycle lasts
                    // about 61 seconds.
                    long mSe = second--;
                    if (mSe >= 0) {
                        tv_getCode.setTextColor(getResources().getColor(R.color.text_color_grey));
                        tv_getCode.setClickable(false);
                        tv_getCode.setText(String.valueOf(mSe) + "s");
                    } else {
                        //重置
                        if (timer != null) {
                            // A cancelled java.util.Timer cannot schedule again, so it is nulled
                            // to make setTime build a new one next time.
                            timer.cancel();
                            timer = null;
                        }
                        tv_getCode.setTextColor(getResources().getColor(R.color.themeColor));
                        tv_getCode.setClickable(true);
                        // Restores both clickable and enabled so the user can ask for a new code.
                        tv_getCode.setEnabled(true);
                        tv_getCode.setText(String.valueOf("获取验证码"));
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitle("登录");
        initView();
        setIsLoadSuc(true);
        initEvent();
    }

    public void initView() {
        et_phone = (EditText) findViewById(R.id.et_act_login_phone);//手机号码
        et_vCode = (EditText) findViewById(R.id.et_act_login_vCode);//验证码
        tv_getCode = (TextView) findViewById(R.id.tv_act_login_getCode);//获取验证码
        // Get-code and login both start disabled. The phone watcher enables get-code, and a
        // successful SMS request enables login.
        tv_getCode.setEnabled(false);
        btn_login = (Button) findViewById(R.id.btn_act_login);//登陆
        btn_login.setEnabled(false);
        ll_register = (LinearLayout) findViewById(R.id.ll_act_login_register);//注册


        //手机号不能为空
        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // This watcher only ever enables the get-code text. The activity-level watcher
                // added in initEvent toggles clickability and colour as the field empties or
                // fills.
                if (editable.length() > 0) {
                    hasPhone = true;
                } else {
                    hasPhone = false;
                }
                if (hasPhone) {
                    tv_getCode.setEnabled(true);
                }
            }
        });
        //验证码不能为空
        et_vCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                if (editable.length() > 0) {
                    hasVCode = true;
                } else {
                    hasVCode = false;
                }
            }
        });
    }

    public void initEvent() {
        // A second watcher on the same field; both run on every change, and this one is handled by
        // afterTextChanged below.
        et_phone.addTextChangedListener(this);
        tv_getCode.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        ll_register.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.btn_act_login:
                // The network is checked first so nothing is read or sent while offline.
                if (!NetUtils.isNetworkConnected(this)) {
                    Toast.makeText(LoginActivity.this, "无网络，请检查您的网络", Toast.LENGTH_SHORT).show();
                } else {
                    phone = et_phone.getText().toString();
                    vCode = et_vCode.getText().toString();
                    // The phone must be non-empty and pass CommonUtils.isPhone before the code is
                    // checked, so an invalid number shows the phone message even when a code has
                    // been typed.
                    if (phone != null && !StringUtils.isEmpty(phone) && CommonUtils.isPhone(phone)) {
                        if (!StringUtils.isEmpty(vCode)) {
                            // Disabled to block repeated taps while the request runs; the res_code
                            // 0 and onError paths in loginApp enable it again.
                            btn_login.setEnabled(false);
                            loginApp();
                        } else {
                            Toast.makeText(LoginActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.ll_act_login_register:
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
                AppManager.getAppManager().finishActivity(LoginActivity.class);
                break;
            case R.id.tv_act_login_getCode:
                if (!NetUtils.isNetworkConnected(this)) {
                    Toast.makeText(LoginActivity.this, "无网络，请检查您的网络", Toast.LENGTH_SHORT).show();
                } else {
                    phone = et_phone.getText().toString();

                    if (CommonUtils.isPhone(phone)) {
                        // Disabled until the captcha response arrives; both branches of onSuccess
                        // in getCode enable it again.
                        tv_getCode.setEnabled(false);
                        getCode();
                    } else {
                        WindowUtils.showMsg(this, "请输入正确的手机号");
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 获取验证码
     */
    private void getCode() {
        // Requests a captcha image for this phone, with login=1 also sent. It is called again by
        // the dialog's refresh button and after a rejected captcha, and each call replaces params.
        params = new MyHttpParams(this, "http://api.example:80/app/client.do", client_object, "get_numCode_regist_login");

        params.addBodyParameter("mobile", phone);
        params.addBodyParameter("login", "1");
        LogUtil.e(params.toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // res_code 1 carries codeImageUrl; any other value carries res_msg, which is
                    // shown as a toast.
                    int res_code = (int) jsonObject.get("res_code");
                    if (res_code == 1) {
                        String codeImageUrl = jsonObject.getString("codeImageUrl");
                        //弹出验证码弹框
                        if (identifyingDialog == null) {
                            identifyingDialog = new IdentifyingDialog(LoginActivity.this, true);
                            identifyingDialog.setOnRefreshClick(new IdentifyingDialog.OnRefreshClickListener() {
                                @Override
                                public void onRefresh() {
                                    //刷新验证码
                                    getCode();
                                }
                            });
                            identifyingDialog.setOnIdentifyingListener(new IdentifyingDialog.OnIdentifyingListener() {
                                @Override
                                public void onIdentifying(String identifying) {
                                    //发送短信
                                    registReceive(identifying);
                                }
                            });

                        }
                        // The input is cleared only when the dialog is newly shown, so a refresh
                        // while it is open keeps what the user typed.
                        if (identifyingDialog != null && !identifyingDialog.isShowing()) {
                            identifyingDialog.show();
                            identifyingDialog.clearIdentifying();
                        }
                        identifyingDialog.setIdentifyingImage(codeImageUrl);//设置验证码图片
                        tv_getCode.setEnabled(true);
                    } else {
                        String res_msg = jsonObject.getString("res_msg");
                        Toast.makeText(LoginActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                        tv_getCode.setEnabled(true);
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

    /**
     * 提交图形验证码, 发送短信验证码
     *
     * @param identifying
     */
    private void registReceive(String identifying) {

        /**请求发送短信验证码*/
        params = new MyHttpParams(this, "http://api.example:80/app/client.do", client_object, getCode_action);
        // Sends the phone captured on the last get-code tap, with the captcha text as numCode.
        params.addBodyParameter("mobile", phone);
        params.addBodyParameter("numCode", identifying);
        LogUtil.e(params.toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int res_code = (int) jsonObject.get("res_code");
                    // res_msg is read before the branch, so a response without it ends in the
                    // catch and no branch runs.
                    String res_msg = jsonObject.getString("res_msg");
                    // On 1 the SMS was sent: the dialog closes, focus moves to the code field,
                    // login is unlocked and the countdown starts. On 0 the captcha was rejected,
                    // so a new image is fetched and the input cleared. Any other code only shows
                    // res_msg.
                    if (res_code == 1) {
                        if (identifyingDialog != null && identifyingDialog.isShowing()) {
                            identifyingDialog.dismiss();//验证成功, 关闭验证码弹框
                        }
                        et_vCode.requestFocus();
                        btn_login.setEnabled(true);
                        setTime();
                    } else if (res_code == 0) {
                        Toast.makeText(LoginActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                        getCode();
                        identifyingDialog.clearIdentifying();
                    } else {
                        Toast.makeText(LoginActivity.this, res_msg, Toast.LENGTH_SHORT).show();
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

    /**
     * 登陆
     */
    private void loginApp() {
        /** 发起网络请求 */
        params = new MyHttpParams(this, "http://api.example:80/app/client.do", client_object, client_action);

        /** 将短信验证的参数添加到请求中 */
        params.addBodyParameter("mobile", phone);
        // vCode is the SMS code the user typed, read on the login tap.
        params.addBodyParameter("verificationCode", vCode);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                //获得Gson对象
                Gson gson = new Gson();
                // The response is mapped onto User; on res_code 1 it supplies the token, cid and
                // profile that are saved below.
                User user = gson.fromJson(result, User.class);
                int res_code = user.getRes_code();
                String res_msg = user.getRes_msg();
                if (1 == res_code) {
                    //将信息存到SharedPreferences中
                    saveUserInfoToSp(user);
                    EventBus.getDefault().post(new EventMsg("load"));
                    //登录成功
                    LoginActivity.this.setResult(RESULT_OK);
                    AppManager.getAppManager().finishActivity(LoginActivity.this);

                } else if (res_code == 0) {
                    btn_login.setEnabled(true);
                    Toast.makeText(LoginActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A request failure re-enables the button so the user can retry.
                btn_login.setEnabled(true);
                Toast.makeText(LoginActivity.this, "无网络，请检查您的网络", Toast.LENGTH_SHORT).show();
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
     * 将信息存到SharedPreferences中
     *
     * @param user
     */
    private void saveUserInfoToSp(User user) {
        /** 初始化SharedPreferences */
        final SPUtils spUtils = SPUtils.getInstance(this);
        /** 存储信息 */
        Map<String, Object> map = new HashMap<>();
        // All values go into one map, which is written under the "meiyan" key in a single
        // writeData call; InputPassWordActivity later reads cid and token from there.
        User.UserInfoEntity userInfo = user.getUserInfo();
        map.put("isLoad", true);/** 设置已经登录 */
        map.put("token", user.getToken());/** 存储当前用户的token */
        map.put("cid", user.getCid());/** 存储当前用户的cid */

        // roleCode "10" stores only name, phone, role, portrait and serial number. Every other
        // role also stores gender, company, shop, bank, payee and flag fields. userInfo must be
        // non-null, and for other roles getCollMoneyUserInfo must be too, since both are
        // dereferenced without a check.
        if (userInfo.getRoleCode().equals("10")) {
            map.put("name", userInfo.getUserName());/** 存储当前用户的userName */
            map.put("phone", userInfo.getUserPhone());/** 存储当前用户的userPhone */
            map.put("role", userInfo.getRoleCode());/** 存储当前用户的roleCode */
            map.put("portrait", userInfo.getHeadUrl());/** 存储当前用户的portrait */
            map.put("serialNo", userInfo.getSerialNo());/** 存储当前用户的SN */
        } else {
            map.put("name", userInfo.getUserName());/** 存储当前用户的userName */
            map.put("gender", userInfo.getGender());/**存储当前用户的gender*/
            map.put("portrait", userInfo.getHeadUrl());/** 存储当前用户的portrait */
            map.put("phone", userInfo.getUserPhone());/** 存储当前用户的userPhone */
            map.put("role", userInfo.getRoleCode());/** 存储当前用户的roleCode */
            map.put("company_name", userInfo.getCompanyName());/** 存储当前用户的companyName */
            map.put("company_id", userInfo.getCompanyId());/** 存储当前用户的companyId */
            map.put("company_province", userInfo.getCompanyProvince());/** 存储当前用户的companyProvice */
            map.put("company_city", userInfo.getCompanyCity());/** 存储当前用户的companyCity */
            map.put("company_add", userInfo.getCompanyAddress());/** 存储当前用户的companyAddress */
            map.put("company_phone", userInfo.getCompanyPhone());/** 存储当前用户的companyPhone */
            map.put("shop_name", userInfo.getShopName());/** 存储当前用户的shopName */
            map.put("shop_id", userInfo.getShopId());/** 存储当前用户的shopId */
            map.put("shop_province", userInfo.getShopProvince());/** 存储当前用户的shopProvice */
            map.put("shop_city", userInfo.getShopCity());/** 存储当前用户的shopCity */
            map.put("shop_phone", userInfo.getShopPhone());/** 存储当前用户的shopPhone */
            // account_type is filled from getParentId.
            map.put("account_type", userInfo.getParentId());/** 存储当前用户的accountType */
            map.put("shop_add", userInfo.getShopAddress());/** 存储当前用户的shopAddress */
            map.put("storage_id", userInfo.getStorageId());/** 存储当前用户的storageId */
            map.put("wallet_password", userInfo.getWalletPwd());/** 存储当前用户的walletPassword */
            map.put("bankName", userInfo.getBankName());/**存储当前用户绑定的银行名字*/
            map.put("bankOpenName", userInfo.getBankOpenName());/**存储当前用户绑定的开户银行*/
            map.put("bankAccountCard", userInfo.getBankAccountCard());/**存储当前用户绑定的银行卡号*/
            map.put("bankAccountName", userInfo.getBankAccountName());/**存储当前用户绑定的开户姓名*/
            map.put("collectName", user.getCollMoneyUserInfo().getUserName());/** 存储当前用户收款的userName */
            map.put("collectPhone", user.getCollMoneyUserInfo().getUserPhone());/** 存储当前用户收款的userPhone */
            map.put("collectIDCard", user.getCollMoneyUserInfo().getIdentityCard());//收款人身份证
            map.put("collectId", user.getCollMoneyUserInfo().getId());/** 存储当前用户收款的Id（用于修改收款人信息）*/
            map.put("serialNo", userInfo.getSerialNo());/** 存储当前用户的SN */
            map.put("big_mark", userInfo.getBigCompanyMark());/**存储当前用户的是否大厂标识*/
            map.put("orderShopSelf", userInfo.getOrderShopSelf());/** 存储该帐号的订单购买对象 */
            map.put("is_main", userInfo.getIsMain());//是否主账号
            // is_vip is left out of the map when VipMark is null.
            if (userInfo.getVipMark() != null) {
                map.put("is_vip", userInfo.getVipMark());//是否会员
            }
        }
        /** 写入磁盘中 */
        spUtils.writeData("meiyan", map);
    }


    private void setTime() {
        // Each call restarts the count at 60. The first tick fires at once and then every 1000 ms
        // on the Timer's own thread, which is why the task only posts to handler.
        second = 60;
        if (timer == null) {
            timer = new Timer();
        }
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

    @Override
    public void afterTextChanged(Editable s) {
        // The text is trimmed, so a phone field holding only spaces still greys out the get-code
        // text and makes it unclickable.
        if (TextUtils.isEmpty(et_phone.getText().toString().trim())) {
            tv_getCode.setTextColor(getResources().getColor(R.color.text_color_grey));
            tv_getCode.setClickable(false);
        } else {
            tv_getCode.setTextColor(getResources().getColor(R.color.themeColor));
            tv_getCode.setClickable(true);
        }
    }

    /**
     * Result callback for the push SDK's alias and tag call. Code 0 logs success; 6002, a timeout,
     * posts message 1 carrying the alias to handler after 60 000 ms; any other code is only
     * logged.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    LogUtil.e(logs);
                    break;
                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    LogUtil.e(logs);
                    handler.sendMessageDelayed(handler.obtainMessage(1, alias), 1000 * 60);
                    break;
                default:
                    logs = "Failed with errorCode = " + code;
                    LogUtil.e(logs);
            }
        }
    };


    /**
     * Page key for the MobclickAgent start and end calls in onResume and onPause.
     */
    String pageName = "LoginActivity_登陆";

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
