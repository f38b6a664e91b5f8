/*
 * Placeholder screen for features not yet available; the title comes from the "title" extra and
 * falls back to a default when it is null or empty.
 */
package com.fenvatra.meiyan.activity;

import android.os.Bundle;

import com.fenvatra.meiyan.R;
import com.ta.utdid2.android.utils.StringUtils;

/**
 * 功能建设中页面，extra: title
 */
public class BuildingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_building);
        String title = getIntent().getStringExtra("title");
        setTitle(StringUtils.isEmpty(title) ? "敬请期待" : title);
        setIsLoadSuc(true);
    }
}
