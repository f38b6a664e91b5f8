/*
 * Draws a Sunday-first grid for either the current month or the next one and lets the user pick a
 * day from a seven-day window starting today. The constructor fills thisDaysCanSelect and
 * nextDaysCanSelect once, and canSelect, onDraw and onTouchEvent read the list that matches the
 * shown month. A touch selection stores year, month and day, refreshes the bound text views and
 * calls DateClick. onLeftClick and onRightClick switch the shown month and re-measure, since the
 * row count can change.
 */
package com.fenvatra.meiyan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 月历：可在本月和下月之间翻页。从今天起连续7天可选(本月不足7天时延续到下月)，
 * 点击可选日期后回调DateClick。月份(getmSelMonth)从0开始。
 */
public class MonthDateView extends View {

    private static final int DAYS_CAN_SELECT = 7;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The "this" fields hold today's month, the "show" fields the month drawn and the "sel" fields
     * the picked date; all start equal, with today selected.
     */
    private int mThisYear, mThisMonth;
    private int mShowYear, mShowMonth;
    private int mSelYear, mSelMonth, mSelDay;
    private List<Integer> thisDaysCanSelect = new ArrayList<>();
    private List<Integer> nextDaysCanSelect = new ArrayList<>();
    private float mRowHeight;
    private DateClick dateClick;
    private TextView tvDate, tvWeek;

    public MonthDateView(Context context) {
        this(context, null);
    }

    public MonthDateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRowHeight = 40 * getResources().getDisplayMetrics().density;
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(15 * getResources().getDisplayMetrics().scaledDensity);
        Calendar calendar = Calendar.getInstance();
        mThisYear = mShowYear = mSelYear = calendar.get(Calendar.YEAR);
        mThisMonth = mShowMonth = mSelMonth = calendar.get(Calendar.MONTH);
        mSelDay = calendar.get(Calendar.DAY_OF_MONTH);
        int max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Example: on the 28th of a 30-day month, this month gets 28, 29 and 30, and the next loop
        // adds 1 to 4, so the two lists together hold seven days. From the 24th or earlier, the
        // next-month list stays empty.
        for (int day = mSelDay; day <= max && thisDaysCanSelect.size() < DAYS_CAN_SELECT; day++) {
            thisDaysCanSelect.add(day);
        }
        for (int day = 1; thisDaysCanSelect.size() + nextDaysCanSelect.size() < DAYS_CAN_SELECT; day++) {
            nextDaysCanSelect.add(day);
        }
    }

    private boolean isShowingThisMonth() {
        return mShowYear == mThisYear && mShowMonth == mThisMonth;
    }

    private int daysInShowMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(mShowYear, mShowMonth, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** 本月1号是星期几(周日为0) */
    private int firstDayOffset() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(mShowYear, mShowMonth, 1);
        return calendar.get(Calendar.DAY_OF_WEEK) - 1;
    }

    private int rows() {
        // This counts the blank cells before day 1 plus the days, rounded up to whole weeks.
        // Example: offset 3 and 31 days give (3 + 31 + 6) / 7 = 5 rows.
        return (firstDayOffset() + daysInShowMonth() + 6) / 7;
    }

    private boolean canSelect(int day) {
        return isShowingThisMonth() ? thisDaysCanSelect.contains(day) : nextDaysCanSelect.contains(day);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The width is taken as given; the height is 40dp per row unless the parent imposes one.
        int height = resolveSize((int) (rows() * mRowHeight), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / 7f;
        // Rows share the actual height, so drawing follows the measured size even when it differs
        // from rows() × 40dp.
        float rowHeight = getHeight() / (float) rows();
        int offset = firstDayOffset();
        int days = daysInShowMonth();
        boolean selMonth = mSelYear == mShowYear && mSelMonth == mShowMonth;
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        for (int day = 1; day <= days; day++) {
            // index counts cells from the top left. Example: offset 3 puts day 1 at column 3 of
            // row 0 and day 5 at column 0 of row 1.
            int index = offset + day - 1;
            float cx = (index % 7) * cellWidth + cellWidth / 2;
            float cy = (index / 7) * rowHeight + rowHeight / 2;
            int color = canSelect(day) ? 0xFF333333 : 0xFFCCCCCC;
            if (selMonth && day == mSelDay) {
                mPaint.setColor(0xFFFF7A1A);
                canvas.drawCircle(cx, cy, Math.min(cellWidth, rowHeight) * 0.4f, mPaint);
                color = 0xFFFFFFFF;
            }
            mPaint.setColor(color);
            canvas.drawText(String.valueOf(day), cx, cy - (fm.ascent + fm.descent) / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is consumed so that the UP is delivered, and only UP selects.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int col = (int) (event.getX() / (getWidth() / 7f));
            int row = (int) (event.getY() / (getHeight() / (float) rows()));
            // This reverses the drawing layout. Example: with offset 3, a tap in row 1, column 2
            // gives 7 + 2 − 3 + 1 = 7. The column is capped at 6 for taps on the right edge, and
            // blank cells give days outside 1..days, which are ignored.
            int day = row * 7 + Math.min(col, 6) - firstDayOffset() + 1;
            if (day >= 1 && day <= daysInShowMonth() && canSelect(day)) {
                mSelYear = mShowYear;
                mSelMonth = mShowMonth;
                mSelDay = day;
                invalidate();
                updateTextView();
                if (dateClick != null) {
                    dateClick.onClickOnDate();
                }
            }
        }
        return true;
    }

    /** 回到本月 */
    public void onLeftClick() {
        mShowYear = mThisYear;
        mShowMonth = mThisMonth;
        refresh();
    }

    /** 翻到下月 */
    public void onRightClick() {
        // The next month is computed from today's month, not the shown one, so repeated taps keep
        // showing the same month. December rolls over to January of the following year.
        mShowYear = mThisMonth == Calendar.DECEMBER ? mThisYear + 1 : mThisYear;
        mShowMonth = (mThisMonth + 1) % 12;
        refresh();
    }

    private void refresh() {
        updateTextView();
        requestLayout();
        invalidate();
    }

    /** tvDate显示当前月份，tvWeek(可为null)显示选中日期是星期几 */
    public void setTextView(TextView tvDate, TextView tvWeek) {
        this.tvDate = tvDate;
        this.tvWeek = tvWeek;
        updateTextView();
    }

    private void updateTextView() {
        if (tvDate != null) {
            // The month is stored from 0, so one is added for display.
            tvDate.setText(mShowYear + "年" + (mShowMonth + 1) + "月");
        }
        if (tvWeek != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.set(mSelYear, mSelMonth, mSelDay);
            // DAY_OF_WEEK is 1 for Sunday, so subtracting one indexes the Sunday-first string of
            // weekday characters.
            tvWeek.setText("星期" + "日一二三四五六".charAt(calendar.get(Calendar.DAY_OF_WEEK) - 1));
        }
    }

    public void setDateClick(DateClick dateClick) {
        this.dateClick = dateClick;
    }

    public List<Integer> getThisDaysCanSelect() {
        return thisDaysCanSelect;
    }

    public List<Integer> getNextDaysCanSelect() {
        return nextDaysCanSelect;
    }

    public int getmSelYear() {
        return mSelYear;
    }

    /** 选中月份，从0开始 */
    public int getmSelMonth() {
        return mSelMonth;
    }

    public int getmSelDay() {
        return mSelDay;
    }

    public interface DateClick {
        void onClickOnDate();
    }
}
