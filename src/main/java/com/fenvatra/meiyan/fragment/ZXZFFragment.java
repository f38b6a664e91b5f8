/*
 * Static page describing online payment that only inflates its layout. It reports page start and
 * end to MobclickAgent under pageName as it resumes and pauses.
 */
package com.fenvatra.meiyan.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvatra.meiyan.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 在线支付页面（说明微信、支付宝支付）
 */

public class ZXZFFragment extends BaseFragment {

    String pageName = "ZXZFFragment_在线支付";

    @Override
    public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_zxzf, container, false);
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    protected void initViewsAndEvents() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // onPageStart here and onPageEnd in onPause must use the same pageName so the two calls
        // pair up.
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }
}
