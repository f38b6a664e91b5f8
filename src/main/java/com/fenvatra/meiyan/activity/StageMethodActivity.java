/*
 * Lets the user choose how to pay an order: in full, in two stages or in three, based on the
 * "totalMoney" string passed in the launching Intent. The total decides which plan buttons are
 * visible. Each button shows its own fragment in one container, and a disabled button marks the
 * current choice. On confirm, the chosen plan and the amount due now go back to the caller as the
 * activity result.
 */
package com.fenvatra.meiyan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.fragment.StageFullFragment;
import com.fenvatra.meiyan.fragment.StageThreeFragment;
import com.fenvatra.meiyan.fragment.StageTwoFragment;
import com.fenvatra.meiyan.utils.AppManager;
import com.umeng.analytics.MobclickAgent;

public class StageMethodActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton ib_qkzf, ib_two, ib_three;
    private LinearLayout ll_stageMethod;
    private Button btn_confirm;
    /**
     * Current plan as "1" (full), "2" (two stages) or "3" (three stages). It starts at "1" to
     * match the full-payment fragment that initData shows first.
     */
    private String relation = "1";
    /**
     * Parsed from totalMoney in initView. Used both to decide which plans are offered and to
     * compute stageMoney on confirm.
     */
    private double total;
    private String totalMoney;
    /**
     * Set only when the confirm button is pressed, then returned in the result Intent.
     */
    private String stageMoney;
    private String endDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stage_method);
        setTitle("分期方式");

        Intent intent = getIntent();
        if (intent != null) {
            endDate = intent.getStringExtra("endDate");
            totalMoney = intent.getStringExtra("totalMoney");
        }
        // endDate is only logged here and is not used anywhere else in this class.
        if (!TextUtils.isEmpty(endDate) && endDate != null) {
            Log.e("StageMethodActivity", endDate);
        }
        // Order matters: initView parses total and finds the buttons, initData then uses those
        // buttons, and listeners are attached last.
        initView();
        initData();
        setIsLoadSuc(true);
        initEvent();
    }

    private void initView() {
        ib_qkzf = (ImageButton) findViewById(R.id.ib_act_stage_method_full);
        ib_two = (ImageButton) findViewById(R.id.ib_act_stage_method_stage2);
        ib_three = (ImageButton) findViewById(R.id.ib_act_stage_method_stage3);
        ll_stageMethod = (LinearLayout) findViewById(R.id.ll_act_stage_method);
        btn_confirm = (Button) findViewById(R.id.btn_act_stage_method);
        // Example: 45000 is not above 60000 but is above 30000, so the two-stage button shows and
        // the three-stage one is hidden. Exactly 60000 also lands in that middle branch.
        total = Double.parseDouble(totalMoney);

        //>6万显示全部分期方式,3-6万只显示全款支付、两期支付
        if (total > 60000) {
            ib_two.setVisibility(View.VISIBLE);
            ib_three.setVisibility(View.VISIBLE);
        } else if (total > 30000) {
            ib_two.setVisibility(View.VISIBLE);
            ib_three.setVisibility(View.GONE);
        }
        //<=30000元,只显示全款支付
        else {
            ib_two.setVisibility(View.GONE);
            ib_three.setVisibility(View.GONE);
        }
    }

    private void initData() {
        // The manager must be set before the first showFragment call, which begins a transaction
        // on it.
        mFragmentManager = getSupportFragmentManager();
        clearPayType();
        ib_qkzf.setEnabled(false);
        showFragment(1);
    }

    private FragmentManager mFragmentManager;
    private Fragment fragment_qkzf, fragment_two, fragment_three;

    /**
     * Hides every fragment created so far, then shows the one for position, creating and adding it
     * on first use. Fragments are kept in fields and reused, so switching back and forth never
     * creates a second instance. A position outside 1 to 3 just hides all of them.
     */
    public void showFragment(int position) {
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        hideFragments(ft);
        switch (position) {
            case 1:
                if (fragment_qkzf != null) {
                    ft.show(fragment_qkzf);
                } else {
                    fragment_qkzf = new StageFullFragment();
                    ft.add(R.id.ll_act_stage_method, fragment_qkzf);
                }
                break;
            case 2:
                if (fragment_two != null) {
                    ft.show(fragment_two);
                } else {
                    fragment_two = new StageTwoFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("totalMoney", totalMoney);
                    // The arguments are set only when the fragment is created; the total does not
                    // change while this screen is open.
                    fragment_two.setArguments(bundle);
                    ft.add(R.id.ll_act_stage_method, fragment_two);
                }
                break;
            case 3:
                if (fragment_three != null) {
                    ft.show(fragment_three);
                } else {
                    fragment_three = new StageThreeFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("totalMoney", totalMoney);
                    fragment_three.setArguments(bundle);
                    ft.add(R.id.ll_act_stage_method, fragment_three);
                }
                break;
        }
        ft.commit();
    }

    // 隐藏所有Fragment
    public void hideFragments(FragmentTransaction ft) {
        // Fragments not created yet are null and are skipped.
        if (fragment_qkzf != null) {
            ft.hide(fragment_qkzf);
        }
        if (fragment_two != null) {
            ft.hide(fragment_two);
        }
        if (fragment_three != null) {
            ft.hide(fragment_three);
        }
    }

    private void initEvent() {
        ib_qkzf.setOnClickListener(this);
        ib_two.setOnClickListener(this);
        ib_three.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);
    }

    /**
     * Re-enables all three plan buttons. Each onClick branch then disables only the selected one,
     * so the disabled button works as the selection marker.
     */
    private void clearPayType() {
        ib_qkzf.setEnabled(true);
        ib_two.setEnabled(true);
        ib_three.setEnabled(true);
    }

    /**
     * 分期方式，0:全款，1:两期，2:三期
     */
    @Override
    public void onClick(View v) {
        // This runs for every click, including confirm, before the view is checked.
        clearPayType();
        if (v == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.ib_act_stage_method_full:
                ib_qkzf.setEnabled(false);
                showFragment(1);
                relation = "1";
                break;
            case R.id.ib_act_stage_method_stage2:
                ib_two.setEnabled(false);
                showFragment(2);
                relation = "2";
                break;
            case R.id.ib_act_stage_method_stage3:
                ib_three.setEnabled(false);
                showFragment(3);
                relation = "3";
                break;

            case R.id.btn_act_stage_method:
                // Maps relation "1"/"2"/"3" to payType 0/1/2, the codes listed in the method
                // comment. An unknown relation leaves -1, and stageMoney is then left unchanged.
                int payType = -1;
                switch (relation) {
                    case "1":
                        payType = 0;
                        break;
                    case "2":
                        payType = 1;
                        break;
                    case "3":
                        payType = 2;
                        break;
                }
                switch (payType) {
                    case 0:
                        // Full payment returns the incoming totalMoney string as it is, without
                        // formatting.
                        stageMoney = "" + totalMoney;
                        break;
                    case 1:
                        // Example: a total of 50000 gives "25000.00".
                        stageMoney = String.format("%.2f", total / 2);
                        break;
                    case 2:
                        // The three-stage plan charges 30% now. Example: a total of 80000 gives
                        // "24000.00".
                        stageMoney = String.format("%.2f", total * 0.3);
                        break;
                }
                Intent intent = new Intent();
                intent.putExtra("relation", relation);
                intent.putExtra("stageMoney", stageMoney);
                setResult(RESULT_OK, intent);
                AppManager.getAppManager().finishActivity(this);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Used to pair the analytics page start in onResume with the page end in onPause.
     */
    String pageName = "StageMethodActivity_分期方式";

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
