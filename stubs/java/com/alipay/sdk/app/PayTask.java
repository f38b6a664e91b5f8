// Stand-in for the Alipay SDK (billing is not reachable here): every payment answers "cancelled by the
// user, not paid" in the SDK's result format, unless a test sets another answer.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    /** resultStatus 6001: the user cancelled; nothing was paid. */
    private static final String NOT_PAID = "resultStatus={6001};result={};memo={用户取消}";

    private static volatile String answer = NOT_PAID;

    public PayTask(Activity activity) {
    }

    /** For tests only: the result string the next payments give (e.g. "resultStatus={9000};result={};memo={}"). */
    public static void setAnswerForTest(String result) {
        answer = result == null ? NOT_PAID : result;
    }

    /** Pays the order: returns "resultStatus={..};result={..};memo={..}". */
    public String pay(String orderInfo, boolean showLoading) {
        // Returns at once and ignores orderInfo; the SDK's pay blocks while its payment screen is
        // open.
        return answer;
    }

    public String getVersion() {
        return "stand-in";
    }
}
