/*
 * Static page shown inside the payment options that only inflates its layout. It reports page
 * start and end to MobclickAgent under pageName as it resumes and pauses.
 */
package com.fenvatra.meiyan.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvatra.meiyan.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 对公转账页面（店对店自转）
 */

public class DGZZFragment extends BaseFragment {

    String pageName = "DGZZFragment_对公转账";

    @Override
    public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dgzz, container, false);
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
