/*
 * Formats millisecond timestamps with a caller-supplied pattern and Locale.CHINA, and computes the
 * end of a day from TimeUtil.startOfDay.
 */
package com.lanrera.android.util;

import android.support.annotation.NonNull;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    public static String formatTimestamp(String timestamp, @NonNull String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINA);
        // The string must be decimal epoch millis. Anything else throws NumberFormatException.
        long millis = new Long(timestamp);
        return sdf.format(new Date(millis));
    }

    public static String formatMillis(long  millis, @NonNull String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINA);
        return sdf.format(new Date(millis));
    }

    /** The midnight that ends the day of millis (local time). */
    public static long getEndOfDay(long millis) {
        // Adds 86,400,000 ms, one 24-hour day, to the start computed by TimeUtil.
        return TimeUtil.startOfDay(millis) + 24 * 60 * 60 * 1000L;
    }
}
