// Stand-in for the string helper of the utdid library bundled with the Alipay SDK.
package com.ta.utdid2.android.utils;

public class StringUtils {

    /** True for null and for "". */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
