/*
 * Full-payment page that only inflates the frag_stage_full layout; it has no fields, loads no
 * data, sets up no events and has no loading target view.
 */
package com.fenvatra.meiyan.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvatra.meiyan.R;

/**
 *  全额付款界面
 */

public class StageFullFragment extends BaseFragment {

    @Override
    public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_stage_full, container, false);
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    protected void initViewsAndEvents() {

    }
}
