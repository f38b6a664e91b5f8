/*
 * Draws five stars in a row, each filled from the left in proportion to the current mark, and lets
 * a tap or drag set a whole-star mark unless touch editing is turned off. onMeasure sizes each
 * star from a 20dp height plus fixed gaps. starSize recomputes the real star edge from the
 * laid-out size, and both onDraw and onTouchEvent use that edge and the same gap, so the touched
 * cell matches the drawn one. setStarMark clamps every value to 0..5 and redraws.
 */
package com.fenvatra.meiyan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 五星评分：显示设置的星级，可点击/滑动选择整星(setModification(false)后只显示)
 */
public class StarView extends View {

    private static final int STAR_COUNT = 5;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mStar = new Path();
    /**
     * Starts at a full five stars and is kept within 0..STAR_COUNT by setStarMark; a fractional
     * part fills part of one star.
     */
    private float starMark = STAR_COUNT;
    private boolean modification = true;
    /**
     * Gap between neighbouring stars in pixels, 5dp scaled by screen density.
     */
    private float mSpace;

    public StarView(Context context) {
        this(context, null);
    }

    public StarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSpace = 5 * getResources().getDisplayMetrics().density;
    }

    /** 设置星级(0~5，可带小数) */
    public void setStarMark(float mark) {
        starMark = Math.max(0, Math.min(STAR_COUNT, mark));
        invalidate();
    }

    public float getStarMark() {
        return starMark;
    }

    /** 是否允许触摸修改星级 */
    public void setModification(boolean modification) {
        this.modification = modification;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int star = (int) (20 * getResources().getDisplayMetrics().density);
        int height = resolveSize(star + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        // The star edge is whatever height remains after padding, and the width fits five such
        // squares plus four gaps: a 20dp star and 5dp gap at density 2 give 5*40 + 4*10 = 240px
        // plus padding.
        int size = height - getPaddingTop() - getPaddingBottom();
        int width = resolveSize((int) (STAR_COUNT * size + (STAR_COUNT - 1) * mSpace)
                + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    private float starSize() {
        // Takes the smaller of the width-derived and height-derived edge so the stars fit both
        // ways; the clamp to 0 keeps the result from going negative when padding exceeds the view.
        float byWidth = (getWidth() - getPaddingLeft() - getPaddingRight() - (STAR_COUNT - 1) * mSpace) / STAR_COUNT;
        return Math.max(0, Math.min(byWidth, getHeight() - getPaddingTop() - getPaddingBottom()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When editing is off or the view is disabled, the event goes to default View handling
        // instead of changing the mark.
        if (!modification || !isEnabled()) {
            return super.onTouchEvent(event);
        }
        float size = starSize();
        if (size > 0 && event.getAction() != MotionEvent.ACTION_CANCEL) {
            // x is measured from the content's left edge and each star plus its gap is one cell,
            // so with size 40 and gap 10 a touch at x=95 gives ceil(1.9) = 2 stars; touches left
            // of the first star still give 1, and touches past the end are clamped to 5 by
            // setStarMark.
            float x = event.getX() - getPaddingLeft();
            // 按整星计算，至少一星
            setStarMark((float) Math.max(1, Math.ceil(x / (size + mSpace))));
        }
        // Returning true for every action keeps the move events of a drag coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = starSize();
        if (size <= 0) {
            return;
        }
        buildStar(size);
        // Centres the row vertically when the content height is larger than the star edge.
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        for (int i = 0; i < STAR_COUNT; i++) {
            float left = getPaddingLeft() + i * (size + mSpace);
            canvas.save();
            canvas.translate(left, top);
            mPaint.setColor(0xFFDDDDDD);
            canvas.drawPath(mStar, mPaint);
            // With mark 3.5, stars 0 to 2 get fill 1, star 3 gets 0.5, and star 4 gets a negative
            // value, so it keeps only the base colour.
            float fill = Math.min(1, starMark - i);
            if (fill > 0) {
                // Clips to the left fraction of the cell so the second draw covers only that part;
                // restore() then drops both the clip and the translation before the next star.
                canvas.clipRect(0, 0, size * fill, size);
                mPaint.setColor(0xFFFF7A1A);
                canvas.drawPath(mStar, mPaint);
            }
            canvas.restore();
        }
    }

    /** 边长为size的格子内的五角星 */
    private void buildStar(float size) {
        // The path is rebuilt on every draw because the size can change between layouts.
        mStar.reset();
        float c = size / 2;
        float outer = size / 2;
        float inner = outer * 0.382f;
        // Ten points alternate between the outer and inner radius every 36 degrees, starting at
        // -90 degrees so the first tip points straight up.
        for (int i = 0; i < 10; i++) {
            float r = i % 2 == 0 ? outer : inner;
            double angle = Math.toRadians(-90 + i * 36);
            float px = c + (float) (r * Math.cos(angle));
            // Moves the whole star down by 5% of the cell edge.
            float py = c + (float) (r * Math.sin(angle)) + size * 0.05f;
            if (i == 0) {
                mStar.moveTo(px, py);
            } else {
                mStar.lineTo(px, py);
            }
        }
        mStar.close();
    }
}
