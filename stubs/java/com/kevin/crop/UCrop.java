// Stand-in for the uCrop-based crop library: builds the Intent that starts the app's crop screen with the
// source and destination Uris, ratio and size as extras, and reads the crop result back.
package com.kevin.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class UCrop {
    public static final int REQUEST_CROP = 69;
    public static final int RESULT_ERROR = 96;

    private static final String PREFIX = "com.kevin.crop.";
    private static final String EXTRA_INPUT_URI = PREFIX + "InputUri";
    private static final String EXTRA_OUTPUT_URI = PREFIX + "OutputUri";
    private static final String EXTRA_ERROR = PREFIX + "Error";

    private final Intent intent = new Intent();
    private Class<? extends Activity> target;

    private UCrop(Uri source, Uri destination) {
        intent.putExtra(EXTRA_INPUT_URI, source);
        intent.putExtra(EXTRA_OUTPUT_URI, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withAspectRatio(float x, float y) {
        intent.putExtra(PREFIX + "AspectRatioSet", true);
        intent.putExtra(PREFIX + "AspectRatioX", x);
        intent.putExtra(PREFIX + "AspectRatioY", y);
        return this;
    }

    public UCrop withMaxResultSize(int width, int height) {
        intent.putExtra(PREFIX + "MaxSizeSet", true);
        intent.putExtra(PREFIX + "MaxSizeX", width);
        intent.putExtra(PREFIX + "MaxSizeY", height);
        return this;
    }

    /** The activity that shows the crop screen. */
    public UCrop withTargetActivity(Class<? extends Activity> activity) {
        target = activity;
        return this;
    }

    /** Starts the crop screen; its result comes back with requestCode REQUEST_CROP. */
    public void start(Activity activity) {
        if (target == null) throw new IllegalStateException("withTargetActivity was not called");
        intent.setClass(activity, target);
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    public static Uri getOutput(Intent result) {
        return result == null ? null : (Uri) result.getParcelableExtra(EXTRA_OUTPUT_URI);
    }

    public static Throwable getError(Intent result) {
        return result == null ? null : (Throwable) result.getSerializableExtra(EXTRA_ERROR);
    }
}
