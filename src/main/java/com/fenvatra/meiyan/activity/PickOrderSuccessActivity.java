/*
 * Shows the order number after an order is submitted, with a delivery tip chosen by the payMethod
 * extra. The button opens a different detail screen depending on thirdOrder:
 * ChildStorageOrderActivity when it is above zero, otherwise StoOrderDetailActivity. Either way
 * this screen is then closed through AppManager.
 */
package com.fenvatra.meiyan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.utils.AppManager;
import com.umeng.analytics.MobclickAgent;

/**
 * 提交订单成功
 */
public class PickOrderSuccessActivity extends BaseActivity {
    private String payMethod;//支付方式
    private String orderId;
    private String orderNo;
    private String orderTime;//下单时间
    /**
     * Read with a default of 0, so a missing extra leads to the plain order detail screen.
     */
    private int thirdOrder;//代柜订单数

    private TextView tv_orderNum;
    private TextView tv_tips;//送货方式
    private Button btn_orderDetail;//订单详情
    String pageName = "PickOrderSuccessActivity_提货订单成功";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_order_success);
        setTitle("订单确认");
        Intent intent = getIntent();
        if (intent != null) {
            payMethod = intent.getStringExtra("payMethod");
            orderId = intent.getStringExtra("orderId");
            orderNo = intent.getStringExtra("orderNo");
            thirdOrder = intent.getIntExtra("thirdOrder", 0);
            orderTime = intent.getStringExtra("orderTime");
        }
        tv_orderNum = (TextView) findViewById(R.id.tv_act_pick_order_succ_orderNum);
        tv_tips = (TextView) findViewById(R.id.tv_act_pick_order_succ_orderTips);
        btn_orderDetail = (Button) findViewById(R.id.btn_act_pick_order_succ_orderDetail);
        // If the orderNo extra is missing, this shows the text "null" after the label.
        tv_orderNum.setText("订单号    " + orderNo);
        // A payMethod other than "4" or "5" leaves tv_tips with whatever text the layout gives it.
        if ("4".equals(payMethod)) {
            tv_tips.setText(getResources().getString(R.string.send_type_shsm));
        } else if ("5".equals(payMethod)) {
            tv_tips.setText(getResources().getString(R.string.send_type_ckzt));
        }

        setIsLoadSuc(true);
        btn_orderDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The child-storage screen also needs orderNo and orderTime; the plain detail
                // screen gets orderId only.
                if (thirdOrder > 0) {
                    Intent intent = new Intent(new Intent(PickOrderSuccessActivity.this, ChildStorageOrderActivity.class));
                    intent.putExtra("orderId", orderId);
                    intent.putExtra("orderNo", orderNo);
                    intent.putExtra("orderTime", orderTime);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(PickOrderSuccessActivity.this, StoOrderDetailActivity.class);
                    intent.putExtra("orderId", orderId);
                    startActivity(intent);
                }
                // Closes this screen by class after the next screen has been started, so pressing
                // back does not return to the success page.
                AppManager.getAppManager().finishActivity(PickOrderSuccessActivity.class);
            }
        });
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
