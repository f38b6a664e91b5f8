/*
 * Asks for a wallet security code. Once the entry widget reports all digits, it forwards the code
 * to ConfirmPassWordActivity under the "password" extra. Page start and end are reported to
 * MobclickAgent under pageName.
 */
package com.fenvatra.meiyan.activity;

import android.content.Intent;
import android.os.Bundle;

import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.view.SecurityPasswordEditText;
import com.umeng.analytics.MobclickAgent;

public class SetPassWordActivity extends BaseActivity {
    private SecurityPasswordEditText passwordEditText;
    String pageName = "SetPassWordActivity_设置钱包安全码";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_set_password);
        setTitle("我的钱包");
        passwordEditText = (SecurityPasswordEditText) findViewById(R.id.spet_act_set_password);
        setIsLoadSuc(true);
        // This screen is not finished after confirmation is launched, so backing out of the
        // confirm screen returns here.
        passwordEditText.  setSecurityEditCompleListener(new SecurityPasswordEditText.SecurityEditCompleListener() {
            @Override
            public void onNumCompleted(String num) {
                Intent intent = new Intent(SetPassWordActivity.this,ConfirmPassWordActivity.class);
                intent.putExtra("password",num);
                startActivity(intent);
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
