/*
 * Hosts two order lists in one container and switches between them with two text tabs. Both
 * fragments are created and added once in onCreate, with the second hidden, so switching only
 * shows one and hides the other and never recreates them. onClick always calls setTab and
 * showFragment with the same two items in the same order, so the tab styling matches the visible
 * list.
 */
package com.fenvatra.meiyan.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.fragment.BaseFragment;
import com.fenvatra.meiyan.fragment.PurchaseOrderFragment;
import com.fenvatra.meiyan.fragment.StorageOrderFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * 我的订单：采购订单 / 仓储订单
 */
public class MyOrderActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_purchase;
    private TextView tv_storage;
    private FragmentManager mFragmentManager;
    private PurchaseOrderFragment mPurchaseOrderFragment;
    private StorageOrderFragment mStorageOrderFragment;
    String pageName = "MyOrderActivity_我的订单";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);
        setTitle("我的订单");
        tv_purchase = (TextView) findViewById(R.id.tv_act_my_order_purchase);
        tv_storage = (TextView) findViewById(R.id.tv_act_my_order_storage);
        tv_purchase.setOnClickListener(this);
        tv_storage.setOnClickListener(this);

        // 两个列表同时加入：仓储订单在采购订单加载成功后（"updateStoOrder"）才加载
        mFragmentManager = getSupportFragmentManager();
        mPurchaseOrderFragment = new PurchaseOrderFragment();
        mStorageOrderFragment = new StorageOrderFragment();
        // Both fragments go into the same container, and hiding the storage list keeps it attached
        // while only the purchase list is visible; commitAllowingStateLoss lets the commit proceed
        // even after state has been saved.
        mFragmentManager.beginTransaction()
                .add(R.id.ll_act_my_order, mPurchaseOrderFragment)
                .add(R.id.ll_act_my_order, mStorageOrderFragment)
                .hide(mStorageOrderFragment)
                .commitAllowingStateLoss();
        // The screen starts with the purchase tab selected, matching the fragment left visible
        // above.
        setTab(tv_purchase, tv_storage);
        setIsLoadSuc(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_act_my_order_purchase:
                setTab(tv_purchase, tv_storage);
                showFragment(mPurchaseOrderFragment, mStorageOrderFragment);
                break;
            case R.id.tv_act_my_order_storage:
                setTab(tv_storage, tv_purchase);
                showFragment(mStorageOrderFragment, mPurchaseOrderFragment);
                break;
        }
    }

    private void setTab(TextView current, TextView other) {
        current.setSelected(true);
        // Disabling the selected tab means a second tap on it fires no click, so the visible
        // fragment is not shown again.
        current.setEnabled(false);
        current.setTextColor(getResources().getColor(R.color.themeColor));
        other.setSelected(false);
        other.setEnabled(true);
        other.setTextColor(getResources().getColor(R.color.text_color_grey));
    }

    /**
     * One transaction both shows and hides, so the two lists never appear together.
     */
    private void showFragment(BaseFragment show, BaseFragment hide) {
        mFragmentManager.beginTransaction().show(show).hide(hide).commitAllowingStateLoss();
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
