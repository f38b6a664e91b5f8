/*
 * Shows the page that follows an order: payMethod, id and serialNo come from the intent, and role
 * comes from the "meiyan" preferences. Together they decide the title, the tip text and which
 * fragment fills the payment layout. "1" and "2" hide the tips container and load ZXZFFragment,
 * "3" loads DGZZFragment, "4" loads SMSKFragment, and "" only sets a tip. initData then asks the
 * server for operator data and posts the first OperatorEntity on EventBus for any subscriber.
 * initView must run after payMethod is read and before initData, which writes into the views that
 * initView looks up.
 */
package com.fenvatra.meiyan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.fragment.DGZZFragment;
import com.fenvatra.meiyan.fragment.SMSKFragment;
import com.fenvatra.meiyan.fragment.ZXZFFragment;
import com.fenvatra.meiyan.model.PayType;
import com.fenvatra.meiyan.net.MyHttpParams;
import com.fenvatra.meiyan.utils.AppManager;
import com.fenvatra.meiyan.utils.SPUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.x;

/**
 * 支付成功页面
 */
public class PaySuccessActivity extends BaseActivity {
    private TextView tv_orderStatus;
    private TextView tv_orderNum;
    private TextView tv_payTypeTips;
    private LinearLayout ll_payTips;
    private Button btn_orderDetail;
    private TextView tv_line;
    private FragmentManager manager;
    private String payMethod;
    private String id;
    private String client_object = "operater";
    private String client_action = "get_operater";
    private MyHttpParams params;
    private String role;
    private SPUtils spUtils;
    private String serialNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_success);

        spUtils = SPUtils.getInstance(this);
        Map<String, ?> readData = spUtils.readData("meiyan");
        // role is later compared with "10" to choose between the delivery tip and the warehouse
        // tip.
        role = (String) readData.get("role");

        Intent intent = getIntent();
        if (intent != null) {
            payMethod = intent.getStringExtra("payMethod");
            id = intent.getStringExtra("id");
            serialNo = intent.getStringExtra("serialNo");
        }

        // The payMethod extra is required here, because equals is called on it and the switch in
        // initView reads it. "1" and "2" get the payment-success title, and any other value gets
        // the order-success title.
        if (payMethod.equals("1") || payMethod.equals("2")) {
            setTitle("支付成功");
        } else {
            setTitle("订单成功");
        }

        // manager must be set before initView, which uses it to replace fragments.
        manager = getSupportFragmentManager();
        initView();
        initData();

        //订单详情
        btn_orderDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the order detail screen with id as orderId, then closes this screen and
                // two earlier screens in the order flow.
                Intent intent = new Intent(PaySuccessActivity.this, PurOrderDetailActivity.class);
                intent.putExtra("orderId", id);
                startActivity(intent);
                AppManager.getAppManager().finishActivity(PaySuccessActivity.this);
                AppManager.getAppManager().finishActivity(ConfirmOrderActivity.class);
                AppManager.getAppManager().finishActivity(NewGoodsDetailActivity.class);
            }
        });
    }


    /**
     * 服务人员姓名和电话请求
     */
    private void initData() {
        tv_orderNum.setText("订单号    " + serialNo);
        params = new MyHttpParams(this, "http://api.example:80/app/client.do", client_object, client_action);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                PayType payType = new Gson().fromJson(result, PayType.class);
                // An empty operator list returns early: no event is posted and setIsLoadSuc is not
                // called on that path.
                if (payType.getOperator().isEmpty()) {
                    return;
                }
                // Only the first operator is posted, even if the server returns several.
                PayType.OperatorEntity operatorEntity = payType.getOperator().get(0);
                EventBus.getDefault().post(operatorEntity);
                setIsLoadSuc(true);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                setIsLoadSuc(true);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                setIsLoadSuc(true);
            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void initView() {
        tv_orderStatus = (TextView) findViewById(R.id.tv_act_pay_succ_orderStatus);
        tv_orderNum = (TextView) findViewById(R.id.tv_act_pay_succ_orderNum);
        tv_payTypeTips = (TextView) findViewById(R.id.tv_act_pay_succ_orderTips);
        ll_payTips = (LinearLayout) findViewById(R.id.ll_act_pay_succ_payType);
        tv_line = (TextView) findViewById(R.id.tv_act_pay_succ_line);
        btn_orderDetail = (Button) findViewById(R.id.btn_act_pay_succ_orderDetail);

        switch (payMethod) {
            case "":
                tv_payTypeTips.setText("请您前往仓储，进行货品调配管理");
                break;
            case "1":
                FragmentTransaction transaction1;
                // When role is "10" the delivery tip is shown; any other role, including null,
                // gets the warehouse tip.
                if ("10".equals(role)) {
                    tv_payTypeTips.setText("我们会尽快为您配送");
                } else {
                    tv_payTypeTips.setText("请您前往仓储，进行货品调配管理");
                }
                // Cases "1" and "2" produce the same screen: the same status text, the same hidden
                // tips container and the same ZXZFFragment.
                tv_orderStatus.setText("您已下单成功！");
                ll_payTips.setVisibility(View.GONE);
                transaction1 = manager.beginTransaction();
                transaction1.replace(R.id.ll_act_pay_succ_payType, new ZXZFFragment()).commit();
                break;
            case "2":
                FragmentTransaction transaction2;
                if ("10".equals(role)) {
                    tv_payTypeTips.setText("我们会尽快为您配送");
                } else {
                    tv_payTypeTips.setText("请您前往仓储，进行货品调配管理");
                }
                tv_orderStatus.setText("您已下单成功！");
                ll_payTips.setVisibility(View.GONE);
                transaction2 = manager.beginTransaction();
                transaction2.replace(R.id.ll_act_pay_succ_payType, new ZXZFFragment()).commit();
                break;
            case "3":
                // Cases "3" and "4" leave the tips container visible and keep the layout's own
                // text in tv_orderStatus.
                tv_payTypeTips.setText("请您通过对公转账支付货款");
                FragmentTransaction transaction3;
                transaction3 = manager.beginTransaction();
                transaction3.replace(R.id.ll_act_pay_succ_payType, new DGZZFragment());
                transaction3.commit();
                break;
            case "4":
                tv_payTypeTips.setText("请等待服务人员上门收取货款");
                FragmentTransaction transaction4;
                transaction4 = manager.beginTransaction();
                transaction4.replace(R.id.ll_act_pay_succ_payType, new SMSKFragment());
                transaction4.commit();
                break;
            default:
                break;
        }
    }

    /**
     * onResume and onPause both pass this name to MobclickAgent, so page start and page end are
     * recorded as a pair.
     */
    String pageName = "PaySuccessActivity_支付成功";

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
