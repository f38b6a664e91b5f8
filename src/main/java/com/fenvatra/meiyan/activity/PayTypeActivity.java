/*
 * Lets the user pick one of three payment options and returns the choice to the calling screen.
 * Each image button shows its own fragment in the shared container through showFragment, and
 * records a payType code. The pressed button is disabled, which marks it as the current choice.
 * cashId starts from stored login data and is replaced whenever an OperatorEntity event arrives
 * over EventBus. The confirm button packs payType, and cashId for code "4", into the result intent
 * and closes the activity.
 */
package com.fenvatra.meiyan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.fragment.DGZZFragment;
import com.fenvatra.meiyan.fragment.SMSKFragment;
import com.fenvatra.meiyan.fragment.ZXZFFragment;
import com.fenvatra.meiyan.model.PayType;
import com.fenvatra.meiyan.net.MyHttpParams;
import com.fenvatra.meiyan.utils.AppManager;
import com.fenvatra.meiyan.utils.SPUtils;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 选择支付方式
 */

public class PayTypeActivity extends BaseActivity implements View.OnClickListener {
    private String client_object = "operater";
    private String client_action = "get_operater";
    private MyHttpParams params;
    private FragmentManager mFragmentManager;
    private Fragment fragment_smsk;
    private Fragment fragment_zxzf;
    private Fragment fragment_dgzz;

    private ImageButton ib_smsk;//上门刷卡
    private ImageButton ib_zxzf;//在线支付
    private ImageButton ib_dgzz;//店柜转账
    private Button btn_confirm;//点确定后回到订单界面
    private LinearLayout ll_payType;

    /**
     * Codes differ from showFragment indexes: index 1 maps to "4", 2 to "2", 3 to "3". The default
     * "4" matches index 1, which initData shows first.
     */
    private String payType = "4";//默认上门刷卡
    private String cashId;
    String pageName = "PayTypeActivity_支付方式";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_type);
        // The guard avoids registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setTitle("支付方式");
        // Reads key "collectId" from the "meiyan" stored map. A later onEvent call overwrites this
        // value.
        cashId = (String) SPUtils.getInstance(this).readData("meiyan").get("collectId");// 收款人应答前为登录时的收款人
        initView();
        initData();
        setIsLoadSuc(true);
        initEvent();
    }

    private void initView() {
        ib_smsk = (ImageButton) findViewById(R.id.ib_act_pay_type_smsk);
        ib_zxzf = (ImageButton) findViewById(R.id.ib_act_pay_type_zxzf);
        ib_dgzz = (ImageButton) findViewById(R.id.ib_act_pay_type_dgzz);
        ll_payType = (LinearLayout) findViewById(R.id.ll_act_pay_type_payType);
        btn_confirm = (Button) findViewById(R.id.btn_act_pay_type);
    }

    private void initData() {
        // Must be set before showFragment runs, since showFragment uses it to begin the
        // transaction.
        mFragmentManager = getSupportFragmentManager();
        clearPayType();
        // Disabling the first button marks it as selected, matching the default payType "4".
        ib_smsk.setEnabled(false);
        showFragment(1);
    }

    /**
     * Hides every fragment created so far, then shows the requested one, or creates and adds it on
     * first use, so each fragment is built at most once. Example: index 2 then 1 hides smsk and
     * adds zxzf, then hides zxzf and shows smsk again. Any other index leaves all fragments
     * hidden.
     */
    public void showFragment(int payType) {
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        hideFragments(transaction);
        switch (payType) {// 根据点击切换相应的Fragment
            case 1:
                if (fragment_smsk != null) {
                    transaction.show(fragment_smsk);
                } else {
                    fragment_smsk = new SMSKFragment();
                    transaction.add(R.id.ll_act_pay_type_payType, fragment_smsk);
                }
                break;
            case 2:
                if (fragment_zxzf != null) {
                    transaction.show(fragment_zxzf);
                } else {
                    fragment_zxzf = new ZXZFFragment();
                    transaction.add(R.id.ll_act_pay_type_payType, fragment_zxzf);
                }
                break;
            case 3:
                if (fragment_dgzz != null) {
                    transaction.show(fragment_dgzz);
                } else {
                    fragment_dgzz = new DGZZFragment();
                    transaction.add(R.id.ll_act_pay_type_payType, fragment_dgzz);
                }
                break;
        }
        transaction.commit();// 提交事物
    }

    //隐藏所有fragment
    public void hideFragments(FragmentTransaction ft) {
        // Null checks skip fragments that have not been created yet.
        if (fragment_smsk != null) {
            ft.hide(fragment_smsk);// Hides an existing fragment.
        }
        if (fragment_zxzf != null) {
            ft.hide(fragment_zxzf);
        }
        if (fragment_dgzz != null) {
            ft.hide(fragment_dgzz);
        }
    }

    private void initEvent() {
        ib_smsk.setOnClickListener(this);
        ib_zxzf.setOnClickListener(this);
        ib_dgzz.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);
    }

    private void clearPayType() {
        ib_smsk.setEnabled(true);
        ib_zxzf.setEnabled(true);
        ib_dgzz.setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        // Re-enables every button first, so only the button handled below ends up disabled as the
        // marker.
        clearPayType();
        if (v != null) {
            switch (v.getId()) {
                case R.id.ib_act_pay_type_smsk:
                    ib_smsk.setEnabled(false);
                    showFragment(1);
                    payType = "4";
                    break;
                case R.id.ib_act_pay_type_zxzf:
                    ib_zxzf.setEnabled(false);
                    showFragment(2);
                    payType = "2";
                    break;
                case R.id.ib_act_pay_type_dgzz:
                    ib_dgzz.setEnabled(false);
                    showFragment(3);
                    payType = "3";
                    break;
                case R.id.btn_act_pay_type:
                    Intent intent = new Intent();
                    // Without braces the if covers only the cashId line, so payType is always put
                    // into the intent.
                    if("4".equals(payType))
                    intent.putExtra("cashId",cashId);
                    intent.putExtra("payType", payType);
                    // The result must be set before finishing, or the caller would not receive it.
                    this.setResult(RESULT_OK, intent);
                    AppManager.getAppManager().finishActivity(this);
                    break;
            }
        }
    }

    @Subscribe
    public void onEvent(PayType.OperatorEntity operatorEntity) {
        // A null event is ignored. Otherwise the most recent event's cashId replaces the stored
        // one.
        if (operatorEntity != null) {
            cashId = operatorEntity.getCashId();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so destroyed instances stop receiving events.
        EventBus.getDefault().unregister(this);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Start and end calls use the same pageName, so each visible period is counted under this
        // page.
        MobclickAgent.onPageStart(pageName);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }
}
