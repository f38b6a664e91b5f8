/*
 * Static screen shown after a receipt is confirmed; it only sets its layout and title.
 */
package com.fenvatra.meiyan.activity;

import android.os.Bundle;

import com.fenvatra.meiyan.R;

public class ConfirmReceiptSuccessActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_receipt_success);
        setTitle("订单详情");
    }
}
