/*
 * Runs a bottom-tab screen with four tabs that share one fragment container. On create it
 * subscribes to EventBus, removes any fragments left under the four tags, adds the home fragment
 * and marks the home tab as selected. A tab click creates and adds that tab's fragment the first
 * time only. setCurrentFragment then shows the new fragment and hides the previous one. oldView
 * and oldFragment always track the current tab button and fragment. Of the EventBus messages
 * handled by updateList, only "user_clean" has an effect.
 */
package com.fenvatra.meiyan.activity;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.event.EventMsg;
import com.fenvatra.meiyan.fragment.BaseFragment;
import com.fenvatra.meiyan.fragment.DailyBuyFragment;
import com.fenvatra.meiyan.fragment.DailyBuyShopFragment;
import com.fenvatra.meiyan.fragment.MyDailyFragment;
import com.fenvatra.meiyan.fragment.StorageOrderFragment;
import com.fenvatra.meiyan.utils.AppManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 每日买菜页面
 */
public class DaliyBuyActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 底部按钮
     */
    private RelativeLayout rl_home, rl_mine, rl_shop,rl_order ;
    /**
     * The tab button that is currently selected and disabled. It is deselected and re-enabled when
     * another tab is clicked.
     */
    private View oldView;
    private FragmentManager mFragmentManger;
    /**
     * The fragment currently shown. setCurrentFragment overwrites it on every switch, so it is the
     * fragment to hide on the next switch.
     */
    private BaseFragment oldFragment;

    private DailyBuyFragment mDailyBuyFragment;
    private StorageOrderFragment mStorageOrderFragment;
    private ImageView iv_daily_home;

    private DailyBuyShopFragment mDailyBuyShopFragment;
    private MyDailyFragment mMyDailyFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 注册订阅者
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setContentView(R.layout.activity_new_daily_buy);
        setHeadVisibility(View.GONE);
        initView();
        initEvent();
        // Must run after initView, because it selects and disables rl_home.
        initDate();

    }

    private void initView() {
        rl_home = (RelativeLayout) findViewById(R.id.rl_daily_home);
        rl_home.setSelected(false);
        rl_mine = (RelativeLayout) findViewById(R.id.rl_daily_mine);
        rl_shop = (RelativeLayout) findViewById(R.id.rl_daily_shop);
        rl_order = (RelativeLayout) findViewById(R.id.rl_daily_order);

        iv_daily_home = (ImageView) findViewById(R.id.iv_daily_home);
    }


    private void initEvent() {

        rl_home.setOnClickListener(this);
        rl_mine.setOnClickListener(this);
        rl_shop.setOnClickListener(this);
        rl_order.setOnClickListener(this);
    }

    private void initDate() {

        mFragmentManger = getSupportFragmentManager();
        // The FragmentManager re-creates fragments under these tags when the activity is restored.
        // Removing them stops stale copies from staying in the container next to the new instances
        // created below.
        for (String tag : new String[]{"buyDaily", "shopDaily", "orderDaily", "myDaily"}) {
            Fragment restored = mFragmentManger.findFragmentByTag(tag);
            if (restored != null) {
                mFragmentManger.beginTransaction().remove(restored).commitAllowingStateLoss();
            }
        }
        mDailyBuyFragment = new DailyBuyFragment();
        // Only the home fragment is added up front; the other three are added on their first tab
        // click.
        mFragmentManger.beginTransaction().add(R.id.ll_daily_fragment, mDailyBuyFragment, "buyDaily").commitAllowingStateLoss();
        // A null old fragment means nothing is hidden, only the home fragment is shown.
        setCurrentFragment(mDailyBuyFragment, null);
        rl_home.setSelected(true);
        // A disabled view does not fire clicks, so the active tab cannot be clicked again until
        // another tab takes over.
        rl_home.setEnabled(false);
        oldView = rl_home;
        oldFragment = mDailyBuyFragment;


    }


    @Override
    public void onClick(View v) {
        // Every case follows the same steps: select and disable the clicked tab, restore the
        // previous one, add the fragment if needed, then switch.
        switch (v.getId()) {
            case R.id.rl_daily_home:
                v.setSelected(true);
                v.setEnabled(false);
                if (oldView != null && oldView != v) {
                    oldView.setSelected(false);
                    oldView.setEnabled(true);
                }
                setCurrentFragment(mDailyBuyFragment, oldFragment);
                oldView = v;
                break;
            case R.id.rl_daily_shop:
                v.setSelected(true);
                v.setEnabled(false);
                if (oldView != null && oldView != v) {
                    oldView.setSelected(false);
                    oldView.setEnabled(true);
                }
                if (mDailyBuyShopFragment == null){
                    mDailyBuyShopFragment = new DailyBuyShopFragment();
                }
                // Adding a fragment instance that is already added throws, so the add happens only
                // on the first visit.
                if (!mDailyBuyShopFragment.isAdded()) {
                    mFragmentManger.beginTransaction().add(R.id.ll_daily_fragment, mDailyBuyShopFragment, "shopDaily").commitAllowingStateLoss();
                }
                setCurrentFragment(mDailyBuyShopFragment, oldFragment);
                oldView = v;
                break;
            case R.id.rl_daily_order:
                v.setSelected(true);
                v.setEnabled(false);
                if (oldView != null && oldView != v) {
                    oldView.setSelected(false);
                    oldView.setEnabled(true);
                }
                if (mStorageOrderFragment == null){
                    mStorageOrderFragment = new StorageOrderFragment();
                    // The "vipMark" argument is set once, when the fragment is first created.
                    Bundle bundle = new Bundle();
                    bundle.putString("vipMark", "1");
                    mStorageOrderFragment.setArguments(bundle);
                }
                if (!mStorageOrderFragment.isAdded()) {
                    mFragmentManger.beginTransaction().add(R.id.ll_daily_fragment, mStorageOrderFragment, "orderDaily").commitAllowingStateLoss();
                }
                setCurrentFragment(mStorageOrderFragment, oldFragment);
                oldView = rl_order;
                break;
            case R.id.rl_daily_mine:
                v.setSelected(true);
                v.setEnabled(false);
                if (oldView != null && oldView != v) {
                    oldView.setSelected(false);
                    oldView.setEnabled(true);
                }
                if (mMyDailyFragment == null){
                    mMyDailyFragment = new MyDailyFragment();
                }
                if (!mMyDailyFragment.isAdded()) {
                    mFragmentManger.beginTransaction().add(R.id.ll_daily_fragment, mMyDailyFragment, "myDaily").commitAllowingStateLoss();
                }
                setCurrentFragment(mMyDailyFragment, oldFragment);
                oldView = v;
                break;

        }

    }

    /**
     * Show and hide run in separate transactions committed with state loss allowed. If both
     * arguments are the same fragment, nothing is toggled, but the field is still updated.
     */
    private void setCurrentFragment(BaseFragment currFragment, BaseFragment oldFragment) {
        if (currFragment != oldFragment) {
            mFragmentManger.beginTransaction().show(currFragment).commitAllowingStateLoss();
            if (oldFragment != null) {
                mFragmentManger.beginTransaction().hide(oldFragment).commitAllowingStateLoss();
            }
        }
        this.oldFragment = currFragment;
    }

    @Subscribe
    public void updateList(EventMsg eventMsg){
        // Only "user_clean" triggers work here; the other listed messages are received and
        // ignored.
        if("updatePurOrder".equals(eventMsg.getMsg())){

        }else if("reload_suc".equals(eventMsg.getMsg())){

        }else if("reload_fail".equals(eventMsg.getMsg())){

        }else if("user_clean".equals(eventMsg.getMsg())){
            AppManager.getAppManager().userClean(DaliyBuyActivity.this);
        }

    }

    /**
     * Sets or clears only the translucent-status bit. OR turns it on, and AND with the complement
     * turns it off, leaving every other window flag unchanged.
     */
    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }


}
