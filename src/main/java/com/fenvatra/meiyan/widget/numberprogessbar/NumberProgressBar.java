/*
 * Draws a horizontal progress line in three parts: the reached line, the percent text, and the
 * remaining line, with the text riding at the end of the reached part. The width is taken from the
 * parent's spec, and the height is the text line height plus padding. setMax ignores non-positive
 * values and setProgress ignores values outside 0..max, so onDraw never divides by zero. Each
 * accepted progress value triggers a redraw and notifies the listener.
 */
package com.fenvatra.meiyan.widget.numberprogessbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 带百分比数字的进度条：已完成段 + "xx%" + 未完成段
 */
public class NumberProgressBar extends View {

    private int mMax = 100;
    private int mProgress = 0;
    private final Paint mReachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mUnreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Gap in pixels, 3dp, left on each side of the percent text.
     */
    private float mTextOffset;
    private OnProgressBarListener mListener;

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mReachedPaint.setColor(0xFFFF7A1A);
        mReachedPaint.setStrokeWidth(2 * density);
        mUnreachedPaint.setColor(0xFFDDDDDD);
        mUnreachedPaint.setStrokeWidth(2 * density);
        mTextPaint.setColor(0xFFFF7A1A);
        // Uses scaledDensity so the text follows the user's font-size setting.
        mTextPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        mTextOffset = 3 * density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Descent minus ascent is the full line height, because ascent is negative.
        int textHeight = (int) (mTextPaint.descent() - mTextPaint.ascent());
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                resolveSize(textHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 100L makes the product a long, so progress × 100 cannot overflow int; for example, 37 of
        // 50 gives 74%.
        String text = (int) (mProgress * 100L / mMax) + "%";
        float textWidth = mTextPaint.measureText(text);
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // The two lines share the width left after the text and both gaps, so the text never runs
        // past the right edge: at 50% with 300px left over, the reached line is 150px.
        float reachedEnd = left + (right - left - textWidth - 2 * mTextOffset) * (mProgress / (float) mMax);
        // At zero progress reachedEnd equals left, so no zero-length line is drawn.
        if (reachedEnd > left) {
            canvas.drawLine(left, centerY, reachedEnd, centerY, mReachedPaint);
        }
        float textStart = reachedEnd + mTextOffset;
        // Moving the baseline by half of (descent + ascent) centres the glyphs on centerY.
        canvas.drawText(text, textStart, centerY - (mTextPaint.descent() + mTextPaint.ascent()) / 2, mTextPaint);
        float unreachedStart = textStart + textWidth + mTextOffset;
        // At full progress unreachedStart equals right, so the remaining line is skipped.
        if (unreachedStart < right) {
            canvas.drawLine(unreachedStart, centerY, right, centerY, mUnreachedPaint);
        }
    }

    public int getMax() {
        return mMax;
    }

    public void setMax(int max) {
        if (max > 0) {
            mMax = max;
            invalidate();
        }
    }

    public int getProgress() {
        return mProgress;
    }

    /** 设置进度(0~max)，并通知监听 */
    public void setProgress(int progress) {
        if (progress < 0 || progress > mMax) {
            return;
        }
        mProgress = progress;
        invalidate();
        // The listener fires only for accepted values, after the redraw is requested, even when
        // the value has not changed.
        if (mListener != null) {
            mListener.onProgressChange(mProgress, mMax);
        }
    }

    public void setOnProgressBarListener(OnProgressBarListener listener) {
        this.mListener = listener;
    }
}
