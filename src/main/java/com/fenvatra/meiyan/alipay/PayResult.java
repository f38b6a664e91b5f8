/*
 * Splits a raw payment result string of the form key={value};key={value} into resultStatus, result
 * and memo once, in the constructor, so the getters only return stored values. toString rebuilds a
 * string of the same shape, with memo placed before result.
 */
package com.fenvatra.meiyan.alipay;

import android.text.TextUtils;

/**
 * 支付宝支付结果，解析形如 resultStatus={9000};result={...};memo={...} 的返回串
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(String rawResult) {
        // A null or empty input leaves all three fields null.
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        resultStatus = getValue(rawResult, "resultStatus");
        result = getValue(rawResult, "result");
        memo = getValue(rawResult, "memo");
    }

    /**
     * 取 key={...} 中花括号内的内容，值里可以带花括号(result为json)
     */
    private String getValue(String content, String key) {
        String prefix = key + "={";
        // A key counts only at the very start or right after a ';', so one key name cannot match
        // inside another; in "resultStatus={9000};result={x};memo={}", "result" is found at index
        // 19, where ";result={" begins.
        int start = content.startsWith(prefix) ? 0 : content.indexOf(";" + prefix);
        if (start < 0) {
            return null;
        }
        start = content.indexOf(prefix, start) + prefix.length();
        // Ending at "};" rather than the first "}" lets a JSON value keep its own braces. The last
        // key has no "};" after it, so the final "}" closes it; memo={} gives end equal to start
        // and returns "".
        int end = content.indexOf("};", start);
        if (end < 0) {
            end = content.lastIndexOf("}");
        }
        return end < start ? null : content.substring(start, end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
