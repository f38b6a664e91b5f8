// Stand-in for the crop library: an ImageView that loads a picture from a Uri (after the caller's current
// step, so a listener set next still hears of it) and moves and scales it with a matrix.
package com.kevin.crop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.kevin.crop.util.BitmapLoadUtils;

public class TransformImageView extends ImageView {

    public interface TransformImageListener {
        void onLoadComplete();

        void onLoadFailure(Exception e);

        void onRotate(float currentAngle);

        void onScale(float currentScale);
    }

    private static final int MAX_SIDE = 2048;

    protected final Matrix imageMatrix = new Matrix();
    protected Bitmap bitmap;
    protected TransformImageListener transformListener;

    public TransformImageView(Context context) {
        this(context, null);
    }

    public TransformImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public void setTransformImageListener(TransformImageListener listener) {
        transformListener = listener;
    }

    public void setImageUri(final Uri uri) {
        // Unlike uCrop, which decodes the picture in a background task, this stub decodes it on
        // the main thread in a posted task.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Exception error = null;
                try {
                    bitmap = BitmapLoadUtils.decode(getContext(), uri, MAX_SIDE);
                } catch (Exception e) {
                    error = e;
                }
                if (bitmap == null) {
                    if (transformListener != null) {
                        transformListener.onLoadFailure(error != null ? error : new IllegalArgumentException("Cannot read " + uri));
                    }
                    return;
                }
                setImageBitmap(bitmap);
                onImageLoaded();
                if (transformListener != null) transformListener.onLoadComplete();
            }
        });
    }

    /** Called once the picture is set; the matrix can be fitted here. */
    protected void onImageLoaded() {
    }

    public float getCurrentScale() {
        float[] values = new float[9];
        imageMatrix.getValues(values);
        // Returns MSCALE_X alone, which equals the scale only while the matrix holds no rotation;
        // uCrop instead takes the square root of the squared MSCALE_X plus the squared MSKEW_Y.
        return values[Matrix.MSCALE_X];
    }

    public void postScale(float deltaScale, float px, float py) {
        imageMatrix.postScale(deltaScale, deltaScale, px, py);
        setImageMatrix(imageMatrix);
        if (transformListener != null) transformListener.onScale(getCurrentScale());
    }

    public void postTranslate(float dx, float dy) {
        imageMatrix.postTranslate(dx, dy);
        setImageMatrix(imageMatrix);
    }
}
