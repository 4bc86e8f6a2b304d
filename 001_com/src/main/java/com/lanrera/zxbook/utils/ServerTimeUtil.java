/*
 * Gives an estimate of server time that keeps going forward from the last reported server time,
 * and falls back to the device clock before any report.
 */
package com.lanrera.zxbook.utils;

import android.os.SystemClock;

public class ServerTimeUtil {

    private static Long serverTimeOffset;

    public static long getServerTime() {
        if (serverTimeOffset != null){
            return SystemClock.elapsedRealtime() - serverTimeOffset;
        }

        return System.currentTimeMillis();
    }

    public static void setServerTime(long serverTime) {
        // Stores elapsedRealtime minus the server time, so getServerTime returns that server time
        // plus the time elapsed since, unaffected by later changes to the wall clock.
        serverTimeOffset = SystemClock.elapsedRealtime() - serverTime;
    }
}
