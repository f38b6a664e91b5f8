/*
 * Reads fields of the current local date and time, each call creating a fresh Calendar.
 */
package com.fenvatra.meiyan.utils;

import java.util.Calendar;

/**
 * 当前日期时间
 */
public class DateUtils {

    public static int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * 月份从0开始
     */
    public static int getCurrentMonth() {
        // January gives 0 and December gives 11.
        return Calendar.getInstance().get(Calendar.MONTH);
    }

    public static int getCurrentDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    public static int getHour() {
        // 24-hour clock, 0 to 23.
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }
}
