// Stand-in for the JPush client (the push service is not reachable here): the calls the app makes, which
// only report a screen's use to the push service's statistics, do nothing.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    /** A screen of the app came to the front. */
    public static void onResume(Context context) {
    }

    /** A screen of the app left the front. */
    public static void onPause(Context context) {
    }
}
