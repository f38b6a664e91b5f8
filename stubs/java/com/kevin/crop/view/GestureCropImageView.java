// Stand-in for the crop library: the picture under a centred crop frame of the target ratio; a finger moves
// it, two fingers scale it, it is kept covering the frame, and cropImage() cuts out what the frame shows.
package com.kevin.crop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public class GestureCropImageView extends TransformImageView {
    OverlayView overlay;
    private final RectF cropRect = new RectF();
    private final int margin;
    private float targetAspectRatio;
    private int maxResultX, maxResultY;
    private boolean scaleEnabled = true;
    private boolean rotateEnabled = true; // this stand-in has no rotate gesture
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector moveDetector;

    public GestureCropImageView(Context context) {
        this(context, null);
    }

    public GestureCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        margin = (int) (16 * context.getResources().getDisplayMetrics().density);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Nothing in this class caps the zoom while pinching, whereas uCrop's crop view
                // only lets the scale move between its minimum and maximum.
                if (scaleEnabled) postScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        moveDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Dragging is the only one-finger gesture handled here, whereas uCrop's gesture
                // view also zooms in on a double tap.
                postTranslate(-distanceX, -distanceY);
                return true;
            }
        });
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setRotateEnabled(boolean enabled) {
        rotateEnabled = enabled;
    }

    /** Width / height of the crop frame; 0 takes the picture's own ratio. */
    public void setTargetAspectRatio(float ratio) {
        targetAspectRatio = ratio;
        placeCropRect();
        if (bitmap != null) setImageToWrapCropBounds();
    }

    public float getTargetAspectRatio() {
        return targetAspectRatio;
    }

    public void setMaxResultImageSizeX(int max) {
        maxResultX = max;
    }

    public void setMaxResultImageSizeY(int max) {
        maxResultY = max;
    }

    private void placeCropRect() {
        float w = getWidth() - 2 * margin, h = getHeight() - 2 * margin;
        if (w <= 0 || h <= 0) return;
        float ratio = targetAspectRatio > 0 ? targetAspectRatio
                : bitmap != null ? (float) bitmap.getWidth() / bitmap.getHeight() : 1f;
        if (w / ratio > h) {
            w = h * ratio;
        } else {
            h = w / ratio;
        }
        float left = (getWidth() - w) / 2, top = (getHeight() - h) / 2;
        cropRect.set(left, top, left + w, top + h);
        if (overlay != null) overlay.setCropRect(cropRect);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        placeCropRect();
        if (bitmap != null) fitImage();
    }

    @Override
    protected void onImageLoaded() {
        placeCropRect();
        fitImage();
    }

    /** Scales the picture to just cover the frame and centres it on the frame. */
    private void fitImage() {
        if (cropRect.isEmpty()) return;
        float scale = Math.max(cropRect.width() / bitmap.getWidth(), cropRect.height() / bitmap.getHeight());
        imageMatrix.setScale(scale, scale);
        imageMatrix.postTranslate(cropRect.centerX() - bitmap.getWidth() * scale / 2,
                cropRect.centerY() - bitmap.getHeight() * scale / 2);
        setImageMatrix(imageMatrix);
    }

    private RectF imageBounds() {
        RectF r = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        imageMatrix.mapRect(r);
        return r;
    }

    /** Scales up and moves the picture as needed so it covers the whole crop frame. */
    public void setImageToWrapCropBounds() {
        // The fit is applied at once here, whereas uCrop's setImageToWrapCropBounds() animates it
        // by default.
        if (bitmap == null || cropRect.isEmpty()) return;
        RectF r = imageBounds();
        if (r.width() < cropRect.width() || r.height() < cropRect.height()) {
            float grow = Math.max(cropRect.width() / r.width(), cropRect.height() / r.height());
            postScale(grow, cropRect.centerX(), cropRect.centerY());
            r = imageBounds();
        }
        float dx = r.left > cropRect.left ? cropRect.left - r.left : r.right < cropRect.right ? cropRect.right - r.right : 0;
        float dy = r.top > cropRect.top ? cropRect.top - r.top : r.bottom < cropRect.bottom ? cropRect.bottom - r.bottom : 0;
        postTranslate(dx, dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) return false;
        scaleDetector.onTouchEvent(event);
        moveDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) setImageToWrapCropBounds();
        return true;
    }

    /** The part of the picture inside the crop frame, scaled down to the max result size; null if none. */
    public Bitmap cropImage() {
        if (bitmap == null || cropRect.isEmpty()) return null;
        Matrix inverse = new Matrix();
        if (!imageMatrix.invert(inverse)) return null;
        RectF r = new RectF(cropRect);
        inverse.mapRect(r);
        int left = Math.max(0, Math.round(r.left)), top = Math.max(0, Math.round(r.top));
        int right = Math.min(bitmap.getWidth(), Math.round(r.right));
        int bottom = Math.min(bitmap.getHeight(), Math.round(r.bottom));
        if (right <= left || bottom <= top) return null;
        Bitmap out = Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
        if (maxResultX > 0 && maxResultY > 0 && (out.getWidth() > maxResultX || out.getHeight() > maxResultY)) {
            float s = Math.min((float) maxResultX / out.getWidth(), (float) maxResultY / out.getHeight());
            out = Bitmap.createScaledBitmap(out, Math.max(1, Math.round(out.getWidth() * s)),
                    Math.max(1, Math.round(out.getHeight() * s)), true);
        }
        return out;
    }
}
