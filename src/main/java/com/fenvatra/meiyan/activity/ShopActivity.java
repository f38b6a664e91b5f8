/*
 * Shows the shopping-cart ShopFragment full screen with the base title bar hidden. It passes
 * isActivity true in the fragment's arguments, puts the fragment into the ll_act_shop container in
 * one committed transaction, and reports page start and end to MobclickAgent.
 */
package com.fenvatra.meiyan.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;

import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.fragment.ShopFragment;
import com.umeng.analytics.MobclickAgent;

public class ShopActivity extends BaseActivity {

    private LinearLayout mLinearlayout;
    private FragmentManager mManager;
    String pageName = "ShopActivity_购物车";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);
        setHeadVisibility(View.GONE);
        mLinearlayout = (LinearLayout) findViewById(R.id.ll_act_shop);
        setIsLoadSuc(true);

        mManager = getSupportFragmentManager();
        FragmentTransaction transaction = mManager.beginTransaction();

        //Activity进入Fragment传布尔值
        Bundle bundle = new Bundle();
        bundle.putBoolean("isActivity",true);
        ShopFragment shopFragment = new ShopFragment();
        shopFragment.setArguments(bundle);

        // replace, rather than add, means that after a configuration change the restored fragment
        // is swapped for a fresh one instead of a second one being stacked on top.
        transaction.replace(R.id.ll_act_shop,shopFragment);
        transaction.commit();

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
