/*
 * Holds an expiry instant in epoch milliseconds and reads and writes it in the same text format,
 * so DBCache can store it as text.
 */
package com.fenvetix.core.cache;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The time a cached value expires; stored as text "yyyy-MM-dd HH:mm:ss".
 */
public class ExpireDate {
    private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    public final long time;

    private ExpireDate(long time) {
        this.time = time;
    }

    /** The date of the text, or null when it is empty or no date. */
    public static ExpireDate parse(String text) {
        if (text == null || text.length() == 0) {
            return null;
        }
        try {
            // A new formatter is made on each call rather than sharing a SimpleDateFormat, which
            // is not thread-safe; it uses the default time zone.
            return new ExpireDate(new SimpleDateFormat(FORMAT, Locale.US).parse(text).getTime());
        } catch (ParseException e) {
            return null;
        }
    }

    /** The given number of days from now. */
    public static ExpireDate afterDays(int days) {
        // DAY_MS is a long, so days is widened and afterDays(30) adds 2,592,000,000 ms without int
        // overflow.
        return new ExpireDate(System.currentTimeMillis() + days * DAY_MS);
    }

    public boolean isExpired() {
        // Only a time strictly before now counts as expired; toString drops milliseconds, so a
        // stored and reparsed date can be up to 999 ms earlier.
        return time < System.currentTimeMillis();
    }

    @Override
    public String toString() {
        return new SimpleDateFormat(FORMAT, Locale.US).format(new Date(time));
    }
}
