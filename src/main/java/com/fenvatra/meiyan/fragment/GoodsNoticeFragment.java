/*
 * Shows a single purchase-notice image chosen by the stored user role each time the view is
 * created. Role "10" from the "meiyan" preferences gets the meiyan_cgxz0 image, and any other
 * role, including a missing one, gets meiyan_cgxz. onResume and onPause bracket the page for the
 * analytics agent under pageName.
 */
package com.fenvatra.meiyan.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.utils.SPUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * Description: 商品详情-采购须知Fragment
 */
public class GoodsNoticeFragment extends BaseFragment {
    private ImageView iv_notice;
    private View view;


    public GoodsNoticeFragment() {
    }

    @Override
    public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_goods_notice, container, false);
        iv_notice = (ImageView) view.findViewById(R.id.iv_frag_goods_notice);
        // The role is read once per view creation, so a change of role shows up only when the view
        // is rebuilt.
        String role = (String) SPUtils.getInstance(getActivity()).readData("meiyan").get("role");
        if (!TextUtils.isEmpty(role) && "10".equals(role)) {
            iv_notice.setImageResource(R.mipmap.meiyan_cgxz0);
        } else {
            iv_notice.setImageResource(R.mipmap.meiyan_cgxz);
        }
        return view;
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    protected void initViewsAndEvents() {

    }

    String pageName = "GoodsNoticeFragment_采购须知";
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
