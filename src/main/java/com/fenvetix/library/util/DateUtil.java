/*
 * Formats a date in the device locale, creating a new SimpleDateFormat per call so that threads
 * share no formatter.
 */
package com.fenvetix.library.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtil {

    /**
     * Formats date with the given SimpleDateFormat pattern.
     */
    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }
}
