/*
 * Shows a dialog for editing a quantity through an AmountView inflated from a layout, built on
 * BaseDialog. Both constructors inflate the same layout, apply the title and buttons, and finish
 * by seeding the starting number through setNum. The constructor that takes an activity also shows
 * the soft keyboard when the dialog appears and hides it when the dialog is dismissed. Callers can
 * cap the value with setMaxNum and read the result with getNum, and both delegate to the
 * AmountView. canNotCancel only makes onKeyDown swallow Back and Search; setCancelable is not
 * called here.
 */
package com.fenvatra.meiyan.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.utils.SoftInputUtils;
import com.fenvatra.meiyan.view.AmountView;

/**
 * 编辑数量的dialog
 */
public class EditNumDialog extends BaseDialog {
    private View contentView;
    private AmountView amountView;
    private boolean canNotCancel = false;

    public EditNumDialog(Context context, String title,
                         String btnText1, String btnText2,
                         int message, boolean canNotCancel) {
        super(context);
        this.canNotCancel = canNotCancel;
        getContext().setTheme(R.style.ActionDialogStyle);
        contentView = LayoutInflater.from(getContext())
                .inflate(R.layout.layout_dialog_editnum, null);
        amountView = (AmountView) contentView.findViewById(R.id.av_dialog_editnum);
        amountView.setGoods_bottom(0);
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        if (!TextUtils.isEmpty(btnText1)) {
            setBtn1Text(btnText1);
        }
        // An empty or null second button text hides that button. Otherwise the button is made
        // visible and labelled, so a one-button dialog is made by passing no btnText2.
        if (TextUtils.isEmpty(btnText2)) {
            setBtn2Visible(false);
        } else {
            setBtn2Visible(true);
            setBtn2Text(btnText2);
        }
        // The starting amount is applied after the AmountView is set up and the labels are in
        // place.
        setNum(message);
    }


    public EditNumDialog(Context context, String title
            , String btnText1, String btnText2, int message, boolean canNotCancel, final Activity activity) {
        super(context);
        this.canNotCancel = canNotCancel;
        getContext().setTheme(R.style.ActionDialogStyle);
        contentView = LayoutInflater.from(getContext())
                .inflate(R.layout.layout_dialog_editnum, null);
        amountView = (AmountView) contentView.findViewById(R.id.av_dialog_editnum);
        amountView.setGoods_bottom(0);
        // Both listeners capture the activity passed in, so the keyboard is shown once the dialog
        // appears and hidden again however the dialog is dismissed.
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                SoftInputUtils.showSoftInput(activity);
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                SoftInputUtils.hideSoftInput(activity);
            }
        });

        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        if (!TextUtils.isEmpty(btnText1)) {
            setBtn1Text(btnText1);
        }
        if (TextUtils.isEmpty(btnText2)) {
            setBtn2Visible(false);
        } else {
            setBtn2Visible(true);
            setBtn2Text(btnText2);
        }
        setNum(message);
    }

    @Override
    public View createContentView() {
        return contentView;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes Back and Search so a non-cancellable dialog stays open. Other
        // keys still reach the base handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH) && canNotCancel) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Neither constructor sets a cap, so a maximum only applies if this is called after
     * construction.
     */
    public void setMaxNum(int maxNum) {
        amountView.setGoods_storage(maxNum);
    }

    /**
     * 设置数量
     */
    public void setNum(int num) {
        amountView.setCurrentAmount(num);
    }

    /**
     * 获取editnum的数量
     */
    public int getNum() {
        // Reads the AmountView's current count, so it includes any edits made while the dialog was
        // open.
        return amountView.getCurrentCount();
    }
}
