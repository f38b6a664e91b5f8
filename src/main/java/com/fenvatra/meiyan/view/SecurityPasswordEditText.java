/*
 * Takes up to six digits as a numeric password and draws them as filled dots in a six-cell box
 * instead of as text. The length filter, the cursor locked to the end and the custom onDraw make
 * it act as a fixed row of cells. Every change redraws, and the listener receives the full string
 * when a sixth digit is added.
 */
package com.fenvatra.meiyan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 钱包安全码输入框：6个格子，每格显示一个圆点，输满6位时回调
 */
public class SecurityPasswordEditText extends EditText {

    private static final int COUNT = 6;
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private SecurityEditCompleListener mListener;

    public SecurityPasswordEditText(Context context) {
        this(context, null);
    }

    public SecurityPasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        setBackgroundDrawable(null);
        setCursorVisible(false);
        setLongClickable(false);
        setSingleLine(true);
        // This brings up a number keyboard, and the length filter below drops anything past six
        // digits.
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(COUNT)});
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(Math.max(1, density));
        mLinePaint.setColor(0xFFDDDDDD);
        mDotPaint.setColor(0xFF333333);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The default width is six 45dp cells with no gaps and the height is one cell. Example: at
        // density 2 that is 540 × 90px.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(widthMeasureSpec) : (int) (COUNT * 45 * density);
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : (int) (45 * density);
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        invalidate();
        // The callback fires only when the text grows to six, so deleting from six characters does
        // not repeat it.
        if (mListener != null && text.length() == COUNT && lengthAfter > lengthBefore) {
            mListener.onNumCompleted(text.toString());
        }
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        // 光标始终在末尾
        if (getText() != null && (selStart != getText().length() || selEnd != selStart)) {
            // Moving the selection re-enters this method at the end position, which then passes to
            // super, so the user can never edit in the middle.
            setSelection(getText().length());
            return;
        }
        super.onSelectionChanged(selStart, selEnd);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting by half the stroke keeps the outer border fully inside the view instead of
        // half clipped at the edges.
        float half = mLinePaint.getStrokeWidth() / 2;
        float w = getWidth() - 2 * half;
        float h = getHeight() - 2 * half;
        float cell = w / COUNT;
        canvas.drawRect(half, half, half + w, half + h, mLinePaint);
        for (int i = 1; i < COUNT; i++) {
            canvas.drawLine(half + i * cell, half, half + i * cell, half + h, mLinePaint);
        }
        int len = getText().length();
        // Example: a 540 × 90px view with a 2px stroke gives a cell of 536 / 6 ≈ 89.3px and h of
        // 88px, so each dot has radius 11px, centred in its filled cell.
        float radius = Math.min(cell, h) / 8;
        for (int i = 0; i < len; i++) {
            canvas.drawCircle(half + i * cell + cell / 2, half + h / 2, radius, mDotPaint);
        }
    }

    /** 清空已输入的密码 */
    public void clearSecurityEdit() {
        setText("");
    }

    public void setSecurityEditCompleListener(SecurityEditCompleListener listener) {
        this.mListener = listener;
    }

    public interface SecurityEditCompleListener {
        /** 输满6位密码 */
        void onNumCompleted(String num);
    }
}
