/*
 * Logging contract with five levels, v, d, i, w and e. Each takes a tag and a message, optionally
 * a Throwable, and returns an int, like android.util.Log's methods.
 */
package com.fenvatra.meiyan.widget.photoview.log;

public interface Logger {
    int v(String tag, String msg);

    int v(String tag, String msg, Throwable tr);

    int d(String tag, String msg);

    int d(String tag, String msg, Throwable tr);

    int i(String tag, String msg);

    int i(String tag, String msg, Throwable tr);

    int w(String tag, String msg);

    int w(String tag, String msg, Throwable tr);

    int e(String tag, String msg);

    int e(String tag, String msg, Throwable tr);
}
