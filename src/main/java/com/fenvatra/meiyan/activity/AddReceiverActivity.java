/*
 * Form screen that creates a new delivery receiver or edits an existing one, chosen by the "from"
 * extra, and submits it to the server. onCreate fills the fields from the passed entity in edit
 * mode, and a click on save runs saveInfo. saveInfo validates the fields, shows a loading dialog
 * and sends every field with the stored cid and token. A success code posts an "updateReceiver"
 * event and closes the screen. A code other than 0 or 1 hands off to NetUtils.reLoading and leaves
 * the dialog up; the outcome comes back through reLoadMsg, which retries the save only while that
 * dialog exists.
 */
package com.fenvatra.meiyan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.event.EventMsg;
import com.fenvatra.meiyan.model.Address;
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

/**
 * 新增/编辑收货人信息，extras: from ("add"/"modify"), entity (Address.AddressListEntity，编辑时)
 */
public class AddReceiverActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_name;
    private EditText et_phone;
    private EditText et_province;
    private EditText et_city;
    private EditText et_county;
    private EditText et_address;
    private CheckBox cb_isDefault;
    private Button btn_save;

    private SPUtils spUtils;
    private LoadDialog dialog;
    private MyHttpParams params;
    private boolean isModify;
    /**
     * Read only in edit mode, where onCreate copies its values into the fields and saveInfo sends
     * its id as addrId.
     */
    private Address.AddressListEntity entity;
    // 1默认，2非默认（与AddressAdapter一致）
    private String isDefault = "1";
    /**
     * Page label passed to the analytics page start and end calls in onResume and onPause.
     */
    String pageName = "AddReceiverActivity_新增收货人";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_receiver);
        // EventBus rejects a second registration of the same subscriber, so registration is
        // checked first; it pairs with the unregister in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        Intent intent = getIntent();
        // Calling equals on the constant is null-safe, so a missing extra or "add" both give add
        // mode.
        isModify = "modify".equals(intent.getStringExtra("from"));
        if (isModify) {
            entity = intent.getParcelableExtra("entity");
        }
        setTitle(isModify ? "编辑收货人信息" : "新增收货人信息");
        spUtils = SPUtils.getInstance(this);
        et_name = (EditText) findViewById(R.id.et_act_add_receiver_name);
        et_phone = (EditText) findViewById(R.id.et_act_add_receiver_phone);
        et_province = (EditText) findViewById(R.id.et_act_add_receiver_province);
        et_city = (EditText) findViewById(R.id.et_act_add_receiver_city);
        et_county = (EditText) findViewById(R.id.et_act_add_receiver_county);
        et_address = (EditText) findViewById(R.id.et_act_add_receiver_address);
        cb_isDefault = (CheckBox) findViewById(R.id.cb_act_add_receiver_isDefault);
        btn_save = (Button) findViewById(R.id.btn_act_add_receiver_save);
        if (isModify && entity != null) {
            et_name.setText(entity.getReceiverName());
            et_phone.setText(entity.getReceiverPhone());
            et_province.setText(entity.getReceiverProvince());
            et_city.setText(entity.getReceiverCity());
            et_county.setText(entity.getReceiverCounty());
            et_address.setText(entity.getReceiverAddress());
            // Any value other than "1", null included, maps to "2", so the box starts unchecked
            // for such entries.
            isDefault = "1".equals(entity.getIsDefault()) ? "1" : "2";
        }
        // In add mode isDefault keeps its initial "1", so a new receiver starts checked as
        // default.
        cb_isDefault.setChecked("1".equals(isDefault));
        cb_isDefault.setOnClickListener(this);
        btn_save.setOnClickListener(this);
        setIsLoadSuc(true);
    }

    private void saveInfo() {
        String name = et_name.getText().toString().trim();
        String phone = et_phone.getText().toString().trim();
        String province = et_province.getText().toString().trim();
        String city = et_city.getText().toString().trim();
        String county = et_county.getText().toString().trim();
        String address = et_address.getText().toString().trim();
        // County is the only field allowed to be empty. Every value is trimmed first, so a field
        // of spaces counts as empty.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(phone) || TextUtils.isEmpty(province)
                || TextUtils.isEmpty(city) || TextUtils.isEmpty(address)) {
            Toast.makeText(this, "请补全信息", Toast.LENGTH_SHORT).show();
            return;
        }
        // The number is accepted when either CommonUtils check passes; only when both fail is the
        // message shown.
        if (!CommonUtils.isPhone(phone) && !CommonUtils.isFixedPhone(phone)) {
            WindowUtils.showMsg(this, "请填写正确的联系方式");
            return;
        }
        // On a retry from reLoadMsg the dialog is still showing, so it is reused instead of
        // stacking a second one.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new LoadDialog(this, false, isModify ? "正在编辑..." : "正在新增...");
            dialog.show();
        }
        // cid and token come from the "meiyan" preference map; a missing key gives null here.
        Map<String, ?> readData = spUtils.readData("meiyan");
        params = new MyHttpParams(this, "http://admin.app.example:80/app_meiyan/client.do", "user",
                isModify ? "update_address" : "add_address");
        params.addBodyParameter("cid", (String) readData.get("cid"));
        params.addBodyParameter("token", (String) readData.get("token"));
        if (isModify) {
            params.addBodyParameter("addrId", entity.getId());
        }
        params.addBodyParameter("receiverName", name);
        params.addBodyParameter("receiverPhone", phone);
        params.addBodyParameter("receiverProvince", province);
        params.addBodyParameter("receiverCity", city);
        params.addBodyParameter("receiverCounty", county);
        params.addBodyParameter("receiverAddress", address);
        // The value is read from the checkbox at send time: "1" for default, "2" otherwise.
        params.addBodyParameter("isDefault", cb_isDefault.isChecked() ? "1" : "2");
        LogUtil.e(params.toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int res_code = jsonObject.getInt("res_code");
                    // Success closes the dialog, posts updateReceiver for subscribers of that
                    // event, then finishes the screen through AppManager.
                    if (1 == res_code) {
                        dismissDialog();
                        EventBus.getDefault().post(new EventMsg("updateReceiver"));
                        AppManager.getAppManager().finishActivity(AddReceiverActivity.this);
                    } else if (0 == res_code) {
                        dismissDialog();
                        WindowUtils.showMsg(AddReceiverActivity.this, jsonObject.getString("res_msg"));
                    } else {
                        // Any other code leaves the dialog showing. The reload outcome is expected
                        // as one of the events handled in reLoadMsg, and the dialog is what marks
                        // the save as pending.
                        NetUtils.reLoading(AddReceiverActivity.this, spUtils);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dismissDialog();
                    WindowUtils.showMsg(AddReceiverActivity.this, "保存失败，请稍后重试");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network errors and cancels only close the dialog; no message is shown.
                dismissDialog();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                dismissDialog();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Nulling dialog after dismissing tells reLoadMsg that no save is pending and makes saveInfo
     * build a fresh dialog next time.
     */
    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Subscribe
    public void reLoadMsg(EventMsg msg) {
        // dialog being non-null means a save was waiting on the reload, so it is resent with the
        // fields as they currently stand.
        if ("reload_suc".equals(msg.getMsg())) {//重新登陆成功，正在保存时重试
            if (dialog != null) {
                saveInfo();
            }
        } else if ("reload_fail".equals(msg.getMsg())) {
            dismissDialog();
        } else if ("user_clean".equals(msg.getMsg())) {//用户信息已清空
            dismissDialog();
            AppManager.getAppManager().userClean(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cb_act_add_receiver_isDefault:
                isDefault = cb_isDefault.isChecked() ? "1" : "2";
                break;
            case R.id.btn_act_add_receiver_save:
                saveInfo();
                break;
        }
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the guarded register in onCreate, so the activity receives no events after it
        // is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
