/*
 * Lets the user edit one text value, a name or a phone number as chosen by the "type" extra, and
 * submits it to the server's update_user action. onCreate reads the extras, builds the save button
 * and wires the listeners; tapping save checks the text and calls saveName, which reads cid and
 * token from the "meiyan" preferences and sends the request. On res_code 1 it returns the new
 * value to the caller under "nameAfter", updates the stored name when editing one's own record,
 * posts "updateAccount" and closes. Other codes report failure or call NetUtils.reLoading, whose
 * outcome comes back to reLoadMsg as an EventMsg that either retries or gives up.
 */
package com.fenvatra.meiyan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.event.EventMsg;
import com.fenvatra.meiyan.net.MyHttpParams;
import com.fenvatra.meiyan.utils.AppManager;
import com.fenvatra.meiyan.utils.CommonUtils;
import com.fenvatra.meiyan.utils.NetUtils;
import com.fenvatra.meiyan.utils.SPUtils;
import com.fenvatra.meiyan.utils.WindowUtils;
import com.fenvatra.meiyan.widget.LoadDialog;
import com.fenvatra.meiyan.widget.MessageDialog;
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

public class SelectNameActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_name;
    private TextView tv_right;
    private RelativeLayout rl_clear;
    private String name;
    private String type;//名字、手机号
    private String userId;//修改他人信息需要
    /**
     * Only "mine" and "other" are acted on in saveName: "mine" sends the stored cid as userId,
     * "other" sends the userId extra, and any other value sends no userId at all.
     */
    private String change;//修改自己还是他人信息 mine,other
    private SPUtils spUtils;
    private MyHttpParams params;
    /**
     * Passed with client_action to MyHttpParams to pick the server operation; both stay fixed for
     * the life of the screen.
     */
    private String client_object = "user";
    private String client_action = "update_user";
    private LoadDialog dialog;
    /**
     * Re-read from the "meiyan" preferences on every saveName call rather than once, so each
     * request, including a retry after reloading, uses what is stored at that moment.
     */
    private String cid;
    private String token;//签名令牌

    /**
     * A message whose what is 1 re-submits the current name field through saveName; any other
     * message is ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null && 1 == msg.what) {
                saveName(name);
            }
        }
    };
    /**
     * Label handed to MobclickAgent in onResume and onPause so time on this screen is counted
     * under one page name.
     */
    String pageName = "SelectNameActivity_修改姓名";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_name);
        // EventBus rejects registering the same subscriber twice, so the check keeps a second
        // onCreate path from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        spUtils = SPUtils.getInstance(this);
        //intent获取标题
        name = getIntent().getStringExtra("name");
        type = getIntent().getStringExtra("type");
        userId = getIntent().getStringExtra("userId");
        change = getIntent().getStringExtra("change");
        // The empty check also keeps a null type out of the switch, where a null String would
        // throw; an unknown type leaves the title unset.
        if (!TextUtils.isEmpty(type)) {
            switch (type) {
                case "name":
                    setTitle("姓名");
                    break;
                case "phone":
                    setTitle("手机号");
                    break;
            }
        }
        tv_right = new TextView(this);
        tv_right.setText("保存");
        tv_right.setTextColor(getResources().getColor(R.color.whiteColor));
        setRight(tv_right);
        // initView must run before initEvent, because initEvent attaches a listener to rl_clear,
        // which initView looks up.
        initView();
        setIsLoadSuc(true);
        initEvent();

    }

    private void initEvent() {
        rl_clear.setOnClickListener(this);
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edited text is stored in the field, not a local, so later retries from
                // mHandler and reLoadMsg resend this same value.
                name = et_name.getText().toString();
                if (!TextUtils.isEmpty(name)) {

                    // Only phone input is checked with CommonUtils.isPhone; a name is accepted as
                    // any non-empty text, and empty text of either type shows the prompt dialog
                    // instead.
                    if ("phone".equals(type)) {
                        if (CommonUtils.isPhone(name)) {
                            saveName(name);
                        } else {
                            Toast.makeText(SelectNameActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        saveName(name);
                    }

                } else {
                    showEmptyDialog();
                }
            }
        });
    }

    //保存姓名
    private void saveName(final String name) {
        // A dialog that is already showing is reused, so a retry from reLoadMsg does not open a
        // second one on top.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new LoadDialog(this, false, "正在修改...");
            dialog.show();
        }

        Map<String, ?> readData = spUtils.readData("meiyan");
        cid = (String) readData.get("cid");
        token = (String) readData.get("token");


        params = new MyHttpParams(SelectNameActivity.this, "http://admin.app.example:80/app_service/client.do"
                , client_object, client_action);
        params.addBodyParameter("cid", cid);
        params.addBodyParameter("token", token);
        // The type picks the form field: "name" sends name, "phone" sends mobile, and any other
        // type sends neither value.
        if ("name".equals(type)) {
            params.addBodyParameter("name", name);
        } else if ("phone".equals(type)) {
            params.addBodyParameter("mobile", name);
        }
        if ("mine".equals(change)) {
            params.addBodyParameter("userId", cid);
        } else if ("other".equals(change)) {
            //修改他人信息需要
            params.addBodyParameter("userId", userId);
        }
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int res_code = jsonObject.getInt("res_code");
                    // 1 means saved and 0 means refused; any other code, for example 2, goes to
                    // NetUtils.reLoading and leaves the dialog up until reLoadMsg dismisses it or
                    // retries.
                    if (1 == res_code) {
                        Intent data = new Intent();
                        // This is the saveName parameter, which shadows the field of the same
                        // name.
                        data.putExtra("nameAfter", name);
                        setResult(RESULT_OK, data);

                        // Only edits to one's own record rewrite the cached name, since the cache
                        // belongs to the logged-in user.
                        if ("mine".equals(change)) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            //修改appsp里的用户姓名
                            map.put("name", name);
                            spUtils.writeData("meiyan", map);
                        }
                        EventBus.getDefault().post(new EventMsg("updateAccount"));
                        AppManager.getAppManager().finishActivity(SelectNameActivity.this);
                        WindowUtils.showMsg(SelectNameActivity.this, "修改成功");
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } else if (res_code == 0) {
                        WindowUtils.showMsg(SelectNameActivity.this, "修改失败");
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } else {
                        NetUtils.reLoading(SelectNameActivity.this, spUtils);
                    }

                } catch (JSONException e) {
                    // A response that is not valid JSON or lacks res_code is only printed, and no
                    // branch above runs.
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

    //未输入新名字的提示弹框
    private void showEmptyDialog() {
        MessageDialog dialog = new MessageDialog(this, "您还没有输入名字，请输入");
        dialog.show();
    }

    private void initView() {
        et_name = (EditText) findViewById(R.id.et_activity_name);
        rl_clear = (RelativeLayout) findViewById(R.id.rl_activity_name_clear);
        // The value passed in pre-fills the box so the user edits it rather than retyping it.
        if (!TextUtils.isEmpty(name)) {
            et_name.setText(name);
        }
        if (!TextUtils.isEmpty(type)) {
            switch (type) {
                case "phone":
                    //设置电话可输入类型
                    et_name.setInputType(InputType.TYPE_CLASS_PHONE);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.rl_activity_name_clear:
                    // The hint is cleared as well, so the old value is not shown greyed out after
                    // clearing.
                    et_name.setText("");
                    et_name.setHint("");
                    break;
            }

        }
    }

    //被订阅者重载监听方法
    @Subscribe
    public void reLoadMsg(final EventMsg msg) {
        // Answers the outcome of NetUtils.reLoading: success resends the current name, failure
        // closes the dialog with a message, and "user_clean" hands the screen to
        // AppManager.userClean.
        if ("reload_suc".equals(msg.getMsg())) {
            saveName(name);
        } else if ("reload_fail".equals(msg.getMsg())) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            Toast.makeText(this, "修改失败", Toast.LENGTH_SHORT).show();
        } else if ("user_clean".equals(msg.getMsg())) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            AppManager.getAppManager().userClean(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate so the bus stops delivering events to a destroyed
        // screen.
        EventBus.getDefault().unregister(this);
    }

    //统计时长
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
