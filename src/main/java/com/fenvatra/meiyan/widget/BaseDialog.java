/*
 * Base for dialogs with a title, a content area and two bottom buttons, all built from one
 * inflated layout in the constructor, so the setters work before the dialog is shown. Subclass
 * content from createContentView is added only in onCreate, which runs when the dialog is first
 * created or shown. Subclasses can therefore build that content in their own constructors after
 * super(). Button 1 always dismisses after its listener runs; button 2 dismisses only while
 * autoDismiss2 is true.
 */
package com.fenvatra.meiyan.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenvatra.meiyan.R;

/**
 * 对话框基类: 标题, 子类提供的内容, 按钮1(默认"取消")和按钮2(默认"确定")
 * 点击按钮1后关闭; 点击按钮2后关闭, 除非setAutoDismiss2(false)
 */
public abstract class BaseDialog extends Dialog {
    private View rootView;
    private TextView tv_title;
    private TextView tv_btn1;
    private TextView tv_btn2;
    private View v_line;
    private View ll_btn;
    private FrameLayout fl_content;
    private View.OnClickListener btn1Listener;
    private View.OnClickListener btn2Listener;
    /**
     * When false, the button 2 listener runs and the dialog stays open.
     */
    private boolean autoDismiss2 = true;

    public BaseDialog(Context context) {
        super(context, R.style.ActionDialogStyle);
        // Inflated with no parent and only set as the window content in onCreate, after the
        // subclass content has been added.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_base, null);
        tv_title = (TextView) rootView.findViewById(R.id.tv_dialog_base_title);
        tv_btn1 = (TextView) rootView.findViewById(R.id.tv_dialog_base_btn1);
        tv_btn2 = (TextView) rootView.findViewById(R.id.tv_dialog_base_btn2);
        v_line = rootView.findViewById(R.id.v_dialog_base_line);
        ll_btn = rootView.findViewById(R.id.ll_dialog_base_btn);
        fl_content = (FrameLayout) rootView.findViewById(R.id.fl_dialog_base_content);
        tv_btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller's listener runs before dismiss(), so it still sees the dialog
                // showing.
                if (btn1Listener != null) {
                    btn1Listener.onClick(v);
                }
                dismiss();
            }
        });
        tv_btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (btn2Listener != null) {
                    btn2Listener.onClick(v);
                }
                // Read at click time, so a later call to setAutoDismiss2 takes effect on the next
                // click.
                if (autoDismiss2) {
                    dismiss();
                }
            }
        });
    }

    /**
     * 子类提供内容视图
     */
    public abstract View createContentView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null content view leaves the content frame empty.
        View content = createContentView();
        if (content != null) {
            fl_content.addView(content);
        }
        setContentView(rootView);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Writes into the layout's own title view instead of the window title that Dialog.setTitle
        // would set.
        tv_title.setText(title);
    }

    public void setTitleShow(boolean show) {
        tv_title.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setBtn1Text(String text) {
        tv_btn1.setText(text);
    }

    public void setBtn2Text(String text) {
        tv_btn2.setText(text);
    }

    public void setBtn2Visible(boolean visible) {
        tv_btn2.setVisibility(visible ? View.VISIBLE : View.GONE);
        // The v_line view is hidden and shown together with button 2.
        v_line.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 按钮一栏是否显示
     */
    public void setBtnVisible(boolean visible) {
        ll_btn.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setBtn1ClickListener(View.OnClickListener listener) {
        btn1Listener = listener;
    }

    public void setBtn2ClickListener(View.OnClickListener listener) {
        btn2Listener = listener;
    }

    /**
     * 点击按钮2后是否自动关闭
     */
    public void setAutoDismiss2(boolean autoDismiss2) {
        this.autoDismiss2 = autoDismiss2;
    }
}
