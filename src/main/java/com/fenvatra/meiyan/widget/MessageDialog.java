/*
 * A message dialog on top of BaseDialog: a centred 15sp text view built in the constructor is
 * handed to the base as its content when the dialog is created. An empty title hides the title
 * row, and an empty second-button text hides button 2 and its line. An empty first-button text
 * keeps the label the layout already has.
 */
package com.fenvatra.meiyan.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.fenvatra.meiyan.R;

/**
 * 提示信息对话框
 */
public class MessageDialog extends BaseDialog {
    private TextView tv_message;

    /**
     * 只有一个"确定"按钮的提示
     */
    public MessageDialog(Context context, String message) {
        // Passing "" for title and second button hides both, leaving only button 1; cancelling
        // stays allowed.
        this(context, "", "确定", "", message, false);
    }

    /**
     * title为空时不显示标题; btnText2为空时只显示按钮1; canNotCancel为true时返回键和点击外部不能关闭
     */
    public MessageDialog(Context context, String title, String btnText1, String btnText2,
                         String message, boolean canNotCancel) {
        super(context);
        setCancelable(!canNotCancel);
        // 16dp converted to pixels for the padding on all sides of the message.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        // tv_message must exist before createContentView is called from onCreate; building it here
        // works because onCreate runs only later, when the dialog is created or shown.
        tv_message = new TextView(getContext());
        tv_message.setGravity(Gravity.CENTER);
        tv_message.setPadding(padding, padding, padding, padding);
        tv_message.setTextSize(15);
        tv_message.setTextColor(context.getResources().getColor(R.color.text_color_dark));
        tv_message.setText(message);
        if (TextUtils.isEmpty(title)) {
            setTitleShow(false);
        } else {
            setTitle(title);
        }
        if (!TextUtils.isEmpty(btnText1)) {
            setBtn1Text(btnText1);
        }
        if (TextUtils.isEmpty(btnText2)) {
            setBtn2Visible(false);
        } else {
            setBtn2Text(btnText2);
        }
    }

    @Override
    public View createContentView() {
        return tv_message;
    }

    public void setMessage(String message) {
        tv_message.setText(message);
    }
}
