/*
 * Tells the user their registration is awaiting review. Its only action, the OK text, finishes
 * this screen through AppManager. NewRegisterActivity has already finished the earlier login and
 * registration screens when it opens this one.
 */
package com.fenvatra.meiyan.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.utils.AppManager;

/**
 * 注册信息已提交，等待审核
 */
public class WaitCheckActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wait_check);
        setTitle("等待审核");
        TextView tv_ok = (TextView) findViewById(R.id.tv_act_wait_check_ok);
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManager.getAppManager().finishActivity(WaitCheckActivity.this);
            }
        });
        setIsLoadSuc(true);
    }
}
