/*
 * Reads the wall clock and truncates epoch millis to local midnight; isSameDay compares two
 * instants by their truncated values.
 */
package com.lanrera.android.util;

import java.util.Calendar;

public class TimeUtil {

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /** Today's 00:00 in local time, in epoch millis. */
    public static long getTodayStart() {
        return startOfDay(System.currentTimeMillis());
    }

    public static long getToday() {
        return getTodayStart();
    }

    public static boolean isSameDay(long a, long b) {
        // Both instants are truncated in the device's time zone, so 23:59 and 00:01 of the next
        // day count as different days.
        return startOfDay(a) == startOfDay(b);
    }

    /**
     * Calendar uses the default zone and locale, so 14:30:05.123 becomes 00:00:00.000 on the same
     * local date.
     */
    static long startOfDay(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
