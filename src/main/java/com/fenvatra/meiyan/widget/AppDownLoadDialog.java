/*
 * Shows a software-update dialog whose body is a numeric progress bar, built on BaseDialog. The
 * constructor inflates the layout and keeps it so that createContentView can hand it to the base
 * class. It also applies any non-empty button texts and hides the title. When canNotCancel is
 * true, setCancelable is switched off and onKeyDown swallows Back and Search. Callers update the
 * download display with setProgressBar and switch between the bar and the buttons with
 * setVisiable.
 */
package com.fenvatra.meiyan.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.widget.numberprogessbar.NumberProgressBar;

/**
 * 软件更新对话框
 */

public class AppDownLoadDialog extends BaseDialog {
    private NumberProgressBar numberProgressBar;
    private View contentView;
    private boolean canNotCancel = false;


    public AppDownLoadDialog(Context context, String btnText1, String btnText2, boolean canNotCancel) {
        super(context);
        this.canNotCancel = canNotCancel;
        getContext().setTheme(R.style.ActionDialogStyle);
        setCancelable(!canNotCancel);
        contentView = LayoutInflater.from(getContext())
                .inflate(R.layout.layout_dialog_app_download, null);
        numberProgressBar = (NumberProgressBar) contentView.findViewById(R.id.nprogress_app_download);

        if (!TextUtils.isEmpty(btnText1)) {
            setBtn1Text(btnText1);
        }
        if (!TextUtils.isEmpty(btnText2)) {
            setBtn2Text(btnText2);
        }
        setTitleShow(false);
    }

    @Override
    public View createContentView() {
        return contentView;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key so the dialog stays open. Any other key, or a
        // cancellable dialog, falls through to the normal handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH) && canNotCancel) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * total becomes the bar's maximum and current its position, so calling it with 200 and 50 sets
     * max 200 and progress 50.
     */
    public void setProgressBar(int total, int current) {
        numberProgressBar.setMax(total);
        numberProgressBar.setProgress(current);
    }

    /**
     * The bar and the buttons are always set to opposite states. true shows the bar and passes
     * false to setBtnVisible; false hides the bar with GONE, so it takes no space, and shows the
     * buttons.
     */
    public void setVisiable(boolean visiable) {
        if (visiable) {
            numberProgressBar.setVisibility(View.VISIBLE);
            setBtnVisible(!visiable);
        } else {
            numberProgressBar.setVisibility(View.GONE);
            setBtnVisible(!visiable);
        }
    }
}
