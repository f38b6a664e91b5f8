/*
 * Converts dp to pixels and reports the screen width in pixels.
 */
package com.fenvatra.meiyan.utils;

import android.content.Context;

/**
 * dp与px转换
 */
public class DensityUtil {

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 3dp at density 1.5 is 4.5,
        // giving 5px.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
