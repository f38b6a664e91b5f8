/*
 * Shows a static about screen whose version label is built from the build's VERSION_NAME. It
 * reports page start and end to the analytics agent under one fixed page name.
 */
package com.fenvatra.meiyan.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.fenvatra.meiyan.BuildConfig;
import com.fenvatra.meiyan.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 关于我们
 */
public class AboutUsActivity extends BaseActivity {

    String pageName = "AboutUsActivity_关于我们";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        setTitle("关于我们");
        TextView tv_version = (TextView) findViewById(R.id.tv_act_about_us_version);
        tv_version.setText("版本号 V" + BuildConfig.VERSION_NAME);
        setIsLoadSuc(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPageStart here and onPageEnd in onPause must use the same pageName so the analytics
        // agent can pair them.
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }
}
