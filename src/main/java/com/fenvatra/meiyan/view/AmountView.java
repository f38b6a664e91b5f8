/*
 * Keeps an integer quantity in a number field between a minus and a plus button, bounded below by
 * goods_bottom and above by goods_storage. Button taps step the value through changeTo, which
 * writes the field and then notifies the listener. Typed input goes through afterTextChanged,
 * which parses it, caps it at the upper bound and notifies. setCurrentAmount is the one place that
 * rewrites the field, and it detaches the text watcher while doing so, so programmatic changes
 * never loop back into afterTextChanged or the listener.
 */
package com.fenvatra.meiyan.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * 数量加减控件：减号 / 数量输入框 / 加号，数量在下限(goods_bottom)和上限(goods_storage)之间
 */
public class AmountView extends LinearLayout implements View.OnClickListener, TextWatcher {

    private int amount = 0;
    private int goods_bottom = 0;
    /**
     * The upper bound defaults to Integer.MAX_VALUE, so until setGoods_storage is called the plus
     * button never stops.
     */
    private int goods_storage = Integer.MAX_VALUE;
    private OnAmountChangeListener mListener;
    private EditText etAmount;
    private Button btnDecrease;
    private Button btnIncrease;

    public AmountView(Context context) {
        this(context, null);
    }

    public AmountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        float density = getResources().getDisplayMetrics().density;
        btnDecrease = newButton(context, "-", density);
        etAmount = new EditText(context);
        etAmount.setInputType(InputType.TYPE_CLASS_NUMBER);
        etAmount.setGravity(Gravity.CENTER);
        etAmount.setSingleLine(true);
        etAmount.setPadding(0, 0, 0, 0);
        etAmount.setBackgroundDrawable(border(density));
        etAmount.setMinWidth((int) (40 * density));
        btnIncrease = newButton(context, "+", density);
        addView(btnDecrease, new LayoutParams((int) (30 * density), LayoutParams.MATCH_PARENT));
        addView(etAmount, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(btnIncrease, new LayoutParams((int) (30 * density), LayoutParams.MATCH_PARENT));
        // The initial "0" is written before the watcher is attached, so construction fires no
        // amount callback.
        etAmount.setText(String.valueOf(amount));
        etAmount.addTextChangedListener(this);
    }

    private Button newButton(Context context, String text, float density) {
        Button btn = new Button(context);
        btn.setText(text);
        btn.setPadding(0, 0, 0, 0);
        btn.setMinWidth(0);
        btn.setMinHeight(0);
        btn.setBackgroundDrawable(border(density));
        btn.setOnClickListener(this);
        return btn;
    }

    private GradientDrawable border(float density) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(0xFFFFFFFF);
        drawable.setStroke(Math.max(1, (int) density), 0xFFDDDDDD);
        return drawable;
    }

    public void setOnAmountChangeListener(OnAmountChangeListener onAmountChangeListener) {
        this.mListener = onAmountChangeListener;
    }

    /** 设置下限(最小起售量) */
    public void setGoods_bottom(int goods_bottom) {
        this.goods_bottom = goods_bottom;
    }

    /** 设置上限(库存/最大可提量) */
    public void setGoods_storage(int goods_storage) {
        this.goods_storage = goods_storage;
    }

    /** 数量重置为下限，不回调监听 */
    public void setAmount() {
        setCurrentAmount(goods_bottom);
    }

    /** 设置当前数量，不回调监听 */
    public void setCurrentAmount(int num) {
        // There is no clamping here: a caller may set any value, including one outside the bounds.
        amount = num;
        String text = String.valueOf(num);
        // The write is skipped when the text already matches, which leaves the cursor alone.
        // Otherwise the watcher is removed around setText so afterTextChanged does not run, and
        // the selection moves to the end of the new digits.
        if (!text.equals(etAmount.getText().toString())) {
            etAmount.removeTextChangedListener(this);
            etAmount.setText(text);
            etAmount.setSelection(text.length());
            etAmount.addTextChangedListener(this);
        }
    }

    public int getCurrentCount() {
        return amount;
    }

    @Override
    public void onClick(View v) {
        if (v == btnDecrease) {
            // Example: with goods_bottom 1 and amount 1 the tap does nothing; with amount 3 the
            // amount becomes 2 and the listener receives 2.
            if (amount > goods_bottom) {
                changeTo(amount - 1);
            }
        } else if (v == btnIncrease) {
            if (amount < goods_storage) {
                changeTo(amount + 1);
            }
        }
    }

    private void changeTo(int num) {
        setCurrentAmount(num);
        if (mListener != null) {
            mListener.onAmountChange(this, amount);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // 手动输入：空为0，超过上限取上限；低于下限由调用方检查
        int num = 0;
        // The field takes digits only, so parsing fails mainly on numbers beyond the int range,
        // and such input is treated as the upper bound.
        try {
            if (s.length() > 0) {
                num = Integer.parseInt(s.toString());
            }
        } catch (NumberFormatException e) {
            num = goods_storage;
        }
        // Example: with goods_storage 10, typing 25 gives num 10. The field is rewritten to "10"
        // without re-entering this method, and the listener receives 10.
        if (num > goods_storage) {
            num = goods_storage;
            setCurrentAmount(num);
        }
        // Values below goods_bottom, including 0 from an empty field, are stored and reported
        // unchanged.
        amount = num;
        if (mListener != null) {
            mListener.onAmountChange(this, amount);
        }
    }

    public interface OnAmountChangeListener {
        void onAmountChange(View view, int amount);
    }
}
