/*
 * Draws the image into an offscreen layer, then clears everything outside the circle inscribed in
 * the view, so only a round crop reaches the screen.
 */
package com.fenvatra.meiyan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片(头像)：图片按控件内切圆裁剪
 */
public class CircleImageView extends ImageView {

    private final Paint mClearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the default FIT_CENTER is replaced, with CENTER_CROP, so the image fills the
        // circle; any other scale type set explicitly is kept.
        if (getScaleType() == ScaleType.FIT_CENTER) {
            setScaleType(ScaleType.CENTER_CROP);
        }
        mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0) {
            return;
        }
        // The separate layer lets the CLEAR paint erase only this view's image pixels, not what
        // was drawn behind the view.
        int layer = canvas.saveLayer(0, 0, w, h, null, Canvas.ALL_SAVE_FLAG);
        super.onDraw(canvas);
        // 清除圆外部分
        mPath.reset();
        mPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        // Inverse fill turns the path into everything outside the circle. The CLEAR mode wipes
        // that area before restoreToCount composites the layer.
        mPath.setFillType(Path.FillType.INVERSE_WINDING);
        canvas.drawPath(mPath, mClearPaint);
        canvas.restoreToCount(layer);
    }
}
