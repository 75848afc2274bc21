/*
 * Formats remaining seconds as mm:ss. Fractions are cut off and negatives become zero, so 125.7
 * gives 02:05 and -3 gives 00:00.
 */
package com.ixnevel.mockexam.utils;

import java.util.Locale;

/**
 * 考试时间格式
 */
public class DateUtils {

    /**
     * 剩余秒数 -> mm:ss
     */
    public static String TPTime(double seconds) {
        int s = (int) Math.max(0, seconds);
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }
}
