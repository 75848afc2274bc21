/*
 * Formats the current date in the default time zone as a date-only string; a fixed locale keeps
 * the output independent of the device language.
 */
package com.ixnevel.corelib.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class TimeUtil {

    private TimeUtil() {
    }

    /**
     * Today as yyyy-MM-dd.
     */
    public static String getTodayData() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }
}
