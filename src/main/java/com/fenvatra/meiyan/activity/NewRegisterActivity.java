/*
 * Collects company, company address, shop and personal details for a new account and submits them
 * with the mobile number from the "mobile" extra. Fields are checked in form order, and the first
 * empty one stops submission with its own message. The register button is disabled while the
 * request runs and re-enabled in onFinished whatever the outcome. A res_code of 1 opens the
 * waiting-for-review screen and finishes this screen and the earlier login and registration
 * screens through AppManager; a res_code of 0 shows the server's message.
 */
package com.fenvatra.meiyan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.net.MyHttpParams;
import com.fenvatra.meiyan.utils.AppManager;
import com.fenvatra.meiyan.utils.WindowUtils;
import com.ta.utdid2.android.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.x;

/**
 * 新用户注册（新公司/酒店），extra: mobile
 */
public class NewRegisterActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_company;
    private EditText et_companyAdd;
    private EditText et_shop;
    private EditText et_name;
    private RadioButton rb_woman;
    private TextView tv_register;
    private MyHttpParams params;
    private String client_object = "user"; // 注册所属对象
    private String client_action = "new_user_regist_info_add";// 注册行为(实名制)
    private String mobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_register);
        setTitle("新用户注册");
        // mobile comes from the previous screen and is never edited here; it is sent exactly as
        // received.
        mobile = getIntent().getStringExtra("mobile");
        et_company = (EditText) findViewById(R.id.et_act_new_register_company);
        et_companyAdd = (EditText) findViewById(R.id.et_act_new_register_company_add);
        et_shop = (EditText) findViewById(R.id.et_act_new_register_shop);
        et_name = (EditText) findViewById(R.id.et_act_new_register_name);
        rb_woman = (RadioButton) findViewById(R.id.rb_act_new_register_woman);
        tv_register = (TextView) findViewById(R.id.tv_act_new_register_zhuce);
        tv_register.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Taps on any view other than the register text return at once.
        if (v.getId() != R.id.tv_act_new_register_zhuce) {
            return;
        }
        String companyName = et_company.getText().toString().trim();
        String companyAdd = et_companyAdd.getText().toString().trim();
        String shopName = et_shop.getText().toString().trim();
        String userName = et_name.getText().toString().trim();
        // The checks run in form order; with both company fields empty, for example, only the
        // company-name message appears.
        if (StringUtils.isEmpty(companyName)) {
            WindowUtils.showMsg(this, "请填写公司/酒店名称");
            return;
        }
        if (StringUtils.isEmpty(companyAdd)) {
            WindowUtils.showMsg(this, "请填写公司/酒店地址");
            return;
        }
        if (StringUtils.isEmpty(shopName)) {
            WindowUtils.showMsg(this, "请填写店铺名称");
            return;
        }
        if (StringUtils.isEmpty(userName)) {
            WindowUtils.showMsg(this, "请填写姓名");
            return;
        }
        // The button stays disabled until onFinished, so repeated taps cannot send duplicate
        // registrations.
        tv_register.setEnabled(false);
        params = new MyHttpParams(this, "http://admin.service.example:80/app_service/client.do", client_object, client_action);
        // 新公司的注册人为老板
        params.addBodyParameter("roleCode", "1");
        params.addBodyParameter("mobile", mobile);
        // 标识是新用户
        params.addBodyParameter("old", "0");
        params.addBodyParameter("companyName", companyName);
        params.addBodyParameter("companyAdd", companyAdd);
        params.addBodyParameter("shopName", shopName);
        params.addBodyParameter("userName", userName);
        // Gender is "F" only when the woman button is checked; otherwise, including when nothing
        // is selected, it is "M".
        params.addBodyParameter("userGender", rb_woman.isChecked() ? "F" : "M");
        LogUtil.e(params.toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int res_code = jsonObject.getInt("res_code");
                    if (res_code == 1) {
                        // 跳到等待审核页面，并关闭注册、登录页面
                        startActivity(new Intent(NewRegisterActivity.this, WaitCheckActivity.class));
                        AppManager.getAppManager().finishActivity(NewRegisterActivity.this);
                        // AppManager is asked to finish each earlier screen of the login and
                        // registration flow by class, so none is left behind the review screen.
                        AppManager.getAppManager().finishActivity(RegisterChooseActivity.class);
                        AppManager.getAppManager().finishActivity(RegisterActivity.class);
                        AppManager.getAppManager().finishActivity(LoginActivity.class);
                        AppManager.getAppManager().finishActivity(LoginOrRegisterActivity.class);
                    } else if (res_code == 0) {
                        Toast.makeText(NewRegisterActivity.this, jsonObject.getString("res_msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Errors and cancellation show nothing, and onFinished still re-enables the button.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                tv_register.setEnabled(true);
            }
        });
    }
}
