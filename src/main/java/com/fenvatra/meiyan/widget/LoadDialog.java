/*
 * Shows the loading layout in a dialog with an optional message. Touches outside never close it,
 * and the back key closes it only when canNotCancel is false. A null or empty message hides the
 * text view instead of leaving a blank line.
 */
package com.fenvatra.meiyan.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fenvatra.meiyan.R;

/**
 * 加载中对话框
 */
public class LoadDialog extends Dialog {

    /**
     * canNotCancel为true时返回键不能关闭; tipMsg为空时不显示文字
     */
    public LoadDialog(Context context, boolean canNotCancel, String tipMsg) {
        super(context, R.style.ActionDialogStyle);
        setContentView(R.layout.dialog_load);
        setCancelable(!canNotCancel);
        setCanceledOnTouchOutside(false);
        TextView tv_msg = (TextView) findViewById(R.id.tv_dialog_load_msg);
        if (TextUtils.isEmpty(tipMsg)) {
            tv_msg.setVisibility(View.GONE);
        } else {
            tv_msg.setText(tipMsg);
        }
    }
}
