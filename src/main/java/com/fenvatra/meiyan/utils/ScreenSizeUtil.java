/*
 * Reports the current screen width and height in pixels and converts dp to pixels.
 */
package com.fenvatra.meiyan.utils;

import android.content.Context;

/**
 * 屏幕尺寸工具
 */
public class ScreenSizeUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int Dp2Px(Context context, float dp) {
        // Rounds to the nearest pixel: 10dp at density 2.75 is 27.5, giving 28px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
