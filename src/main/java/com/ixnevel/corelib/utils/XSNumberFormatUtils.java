package com.ixnevel.corelib.utils;

/**
 * Lenient number parsing of the server's strings: null, "" and garbage give 0.
 */
public final class XSNumberFormatUtils {

    private XSNumberFormatUtils() {
    }

    /** Rounded: "84.5" gives 85. */
    public static int stringFormatInt(String value) {
        return (int) Math.round(stringFormatDouble(value));
    }

    public static double stringFormatDouble(String value) {
        try {
            return Double.parseDouble(value.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Digits after the decimal point: "84" 0, "84.5" 1, "84.25" 2. */
    public static int getNumberDecimalDigits(String value) {
        int point = value == null ? -1 : value.trim().indexOf('.');
        return point < 0 ? 0 : value.trim().length() - point - 1;
    }
}
