/*
 * Shows a dialog for entering a weight in a plain EditText, built on BaseDialog. Both constructors
 * set the title and buttons the same way and finish with setNum, which writes the weight as text
 * and selects all of it so that typing replaces it. The constructor that takes an activity also
 * shows the soft keyboard when the dialog appears and hides it on dismiss. getNum parses the
 * field's text as a double, so its result depends on what the user has left in the field.
 */
package com.fenvatra.meiyan.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.utils.SoftInputUtils;

public class EditWeightDialog extends BaseDialog {
    private View contentView;
    private EditText et_weight;
    private boolean canNotCancel = false;



    public EditWeightDialog(Context context, String title, String btnText1,
                            String btnText2, double message, boolean canNotCancel, final Activity activity) {
        super(context);
        this.canNotCancel = canNotCancel;
        getContext().setTheme(R.style.ActionDialogStyle);
        contentView = LayoutInflater.from(getContext())
                .inflate(R.layout.layout_dialog_edit_weight, null);
        et_weight = (EditText) contentView.findViewById(R.id.et_dialog_edit_weight);
        // The activity captured here is used to show the keyboard on show and hide it on any
        // dismiss.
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
        // An empty or null btnText2 hides the second button; otherwise the button is shown with
        // that label.
        if (TextUtils.isEmpty(btnText2)) {
            setBtn2Visible(false);
        } else {
            setBtn2Visible(true);
            setBtn2Text(btnText2);
        }
        setNum(message);
    }

    public EditWeightDialog(Context context, String title, String btnText1,
                            String btnText2, int message, boolean canNotCancel) {
        super(context);
        this.canNotCancel = canNotCancel;
        getContext().setTheme(R.style.ActionDialogStyle);
        contentView = LayoutInflater.from(getContext())
                .inflate(R.layout.layout_dialog_editnum, null);
        et_weight = (EditText) contentView.findViewById(R.id.et_dialog_edit_weight);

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
        // The int weight widens to double, so a value of 3 appears in the field as 3.0.
        setNum(message);
    }

    @Override
    public View createContentView() {
        return contentView;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH) && canNotCancel) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 设置重量并全选
     */
    public void setNum(double weight) {
        // Concatenating with an empty string uses Java's double-to-text conversion, so 2.5 shows
        // as 2.5 and 2 shows as 2.0.
        et_weight.setText(weight + "");
        // Selecting everything lets the first keystroke replace the old value instead of appending
        // to it.
        et_weight.selectAll();
    }

    /**
     * 获取输入的重量
     */
    public double getNum() {
        String weight =et_weight.getText().toString();
        // Text such as 1.25 parses to 1.25. An empty or non-numeric field makes Double.parseDouble
        // throw NumberFormatException, which is not caught here.
        double w=Double.parseDouble(weight);
        return w;
    }
}
