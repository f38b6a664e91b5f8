/*
 * Lets a company applicant pick between two follow-up sign-up screens after RegisterActivity
 * succeeds, and forwards the phone number it received to whichever one is chosen.
 */
package com.fenvatra.meiyan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenvatra.meiyan.R;

public class RegisterChooseActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_oldRegister;
    private TextView tv_newRegister;

    private String mobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_choose);
        setTitle("注册");

        // The number comes from the "mobile" extra; it is null if the screen is launched without
        // one, and it is passed on unchanged.
        mobile = getIntent().getStringExtra("mobile");

        initView();

        initEvent();
    }

    private void initView() {
        tv_newRegister = (TextView) findViewById(R.id.tv_act_new_register);
        tv_oldRegister = (TextView) findViewById(R.id.tv_act_old_register);
    }

    private void initEvent() {
        tv_newRegister.setOnClickListener(this);
        tv_oldRegister.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both options start the next screen on top of this one without finishing it, so pressing
        // back returns here.
        switch (v.getId()) {
            case R.id.tv_act_new_register:
                Intent newIntent = new Intent(this, NewRegisterActivity.class);
                newIntent.putExtra("mobile", mobile);
                startActivity(newIntent);
                break;
            case R.id.tv_act_old_register:
                Intent oldIntent = new Intent(this, OldRegisterActivity.class);
                oldIntent.putExtra("mobile", mobile);
                startActivity(oldIntent);
                break;
        }
    }
}
