/*
 * Shows a full-screen choice between closing, logging in and registering. Login and registration
 * are both started for a result with request code 0. When either returns RESULT_OK, this screen
 * passes RESULT_OK to its own caller and finishes, so a successful sign-in also closes the
 * chooser. Every finish, including that one, plays the bottom-out exit animation.
 */
package com.fenvatra.meiyan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.utils.AppManager;

/**
 * 登陆或者注册页面
 */
public class LoginOrRegisterActivity extends Activity implements View.OnClickListener {
    private ImageView iv_close;
    private ImageView iv_login;
    private ImageView iv_register;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_register);
        // Registered with AppManager, the same registry the other screens use to finish
        // activities.
        AppManager.getAppManager().addActivity(this);
        /**设置全屏**/
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        initView();
        initEvent();
    }

    private void initView() {
        iv_close = (ImageView) findViewById(R.id.iv_act_login_register_close);
        iv_login = (ImageView) findViewById(R.id.iv_act_login_register_login);
        iv_register = (ImageView) findViewById(R.id.iv_act_login_register_register);
    }

    private void initEvent() {
        /**关闭按钮*/
        iv_close.setOnClickListener(this);
        /**登录按钮*/
        iv_login.setOnClickListener(this);
        /**注册按钮*/
        iv_register.setOnClickListener(this);
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so that this exit animation replaces the default transition on
        // every close path.
        overridePendingTransition(R.anim.activity_normal, R.anim.activity_bottom_out);//页面动画效果
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_act_login_register_close://关闭
                finish();
                break;
            case R.id.iv_act_login_register_login://登录
                Intent intent1 = new Intent(this, LoginActivity.class);
                startActivityForResult(intent1, 0);
                break;
            case R.id.iv_act_login_register_register://注册
                Intent intent2 = new Intent(this, RegisterActivity.class);
                startActivityForResult(intent2, 0);
                break;
            default:
                break;
        }
    }

    /**
     * 接收到上一级登陆页面和注册页面是否登陆成功的状态
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked because both children use 0; any other result, such as a
        // cancel, leaves the chooser open.
        if (resultCode == Activity.RESULT_OK) {
            LoginOrRegisterActivity.this.setResult(RESULT_OK);
            finish();
        }
    }
}
