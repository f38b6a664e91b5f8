/*
 * Hosts the daily purchase cart as a DailyBuyShopFragment placed in the layout's container, with
 * the base activity's header hidden. It reports page start and end to the analytics agent from
 * onResume and onPause.
 */
package com.fenvatra.meiyan.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.fragment.DailyBuyShopFragment;
import com.umeng.analytics.MobclickAgent;

public class DailyBuyShopActivity extends BaseActivity {

    private  FragmentManager mManager;
    String pageName="ShopActivity_购物车";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_shop);
        setHeadVisibility(View.GONE);
        setIsLoadSuc(true);

        mManager=getSupportFragmentManager();
        FragmentTransaction fragmentTransaction=mManager.beginTransaction();
        DailyBuyShopFragment dailyBuyShopFragment=new DailyBuyShopFragment();
        fragmentTransaction.replace(R.id.ll_act_daily_shop,dailyBuyShopFragment);
        // savedInstanceState is not checked, so each creation, including a recreation, replaces
        // whatever fragment the container holds with a new one.
        fragmentTransaction.commit();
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
