/*
 * Edits up to four characters and draws them as four square boxes instead of normal text,
 * highlighting the box for the next character while the field is focused. The length filter, the
 * cursor locked to the end and the custom onDraw together make the field behave like a row of
 * single-character cells. Every text change redraws: reaching four characters by adding input
 * calls inputComplete, and any shrink calls deleteContent.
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
 * 验证码输入框：4个格子，每格一个字符，输满时回调
 */
public class IdentifyingCodeView extends EditText {

    private static final int COUNT = 4;
    private final Paint mBoxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mGap;
    private InputCompleteListener inputCompleteListener;

    public IdentifyingCodeView(Context context) {
        this(context, null);
    }

    public IdentifyingCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // This horizontal gap between boxes is 10dp and is used both for the default width and for
        // the layout in onDraw.
        mGap = 10 * density;
        setBackgroundDrawable(null);
        setCursorVisible(false);
        setLongClickable(false);
        setSingleLine(true);
        // The visible-password variation shows plain characters and keeps the keyboard from
        // suggesting words.
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(COUNT)});
        mBoxPaint.setStyle(Paint.Style.STROKE);
        mBoxPaint.setStrokeWidth(Math.max(1, density));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(20 * getResources().getDisplayMetrics().scaledDensity);
        mTextPaint.setColor(0xFF333333);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Without an exact size, the width is four 45dp boxes plus three gaps and the height is
        // one box; both are then forced as exact specs. Example: at density 2 that is 4 × 90 + 3 ×
        // 20 = 420px wide and 90px high.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(widthMeasureSpec) : (int) (COUNT * 45 * density + (COUNT - 1) * mGap);
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : (int) (45 * density);
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        invalidate();
        if (inputCompleteListener == null) {
            return;
        }
        // Requiring growth makes the callback fire as the fourth character arrives, not on changes
        // that keep or shrink the length. Both clearAllText and backspace land in deleteContent.
        if (text.length() == COUNT && lengthAfter > lengthBefore) {
            inputCompleteListener.inputComplete();
        } else if (lengthBefore > lengthAfter) {
            inputCompleteListener.deleteContent();
        }
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        // 光标始终在末尾
        if (getText() != null && (selStart != getText().length() || selEnd != selStart)) {
            // Moving the selection re-enters this method with the end position, which then passes
            // to super, so editing can only happen at the end.
            setSelection(getText().length());
            return;
        }
        super.onSelectionChanged(selStart, selEnd);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = getText().toString();
        // Example: width 420px and gap 20px give a cell of (420 − 60) / 4 = 90px. size is the
        // smaller of the cell and the height minus the stroke, so boxes stay square, and top
        // centres them vertically.
        float cell = (getWidth() - (COUNT - 1) * mGap) / COUNT;
        float size = Math.min(cell, getHeight() - mBoxPaint.getStrokeWidth());
        float top = (getHeight() - size) / 2;
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        for (int i = 0; i < COUNT; i++) {
            float left = i * (cell + mGap) + (cell - size) / 2;
            // 当前待输入的格子高亮
            mBoxPaint.setColor(i == text.length() && isFocused() ? 0xFFFF7A1A : 0xFFDDDDDD);
            // The colour chosen above highlights only box index text.length, so once all four
            // characters are in, no box is highlighted.
            canvas.drawRect(left, top, left + size, top + size, mBoxPaint);
            if (i < text.length()) {
                // Subtracting half of ascent plus descent puts the glyph's vertical centre on the
                // box centre.
                float baseLine = top + size / 2 - (fm.ascent + fm.descent) / 2;
                canvas.drawText(text.substring(i, i + 1), left + size / 2, baseLine, mTextPaint);
            }
        }
    }

    /** 获取输入的验证码 */
    public String getTextContent() {
        return getText().toString();
    }

    /** 清空输入 */
    public void clearAllText() {
        setText("");
    }

    public void setInputCompleteListener(InputCompleteListener inputCompleteListener) {
        this.inputCompleteListener = inputCompleteListener;
    }

    public interface InputCompleteListener {
        /** 输满4位 */
        void inputComplete();

        /** 删除了字符 */
        void deleteContent();
    }
}
