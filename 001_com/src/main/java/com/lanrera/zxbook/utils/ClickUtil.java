/*
 * Filters repeated clicks against one app-wide record of the last accepted click id and time.
 */
package com.lanrera.zxbook.utils;

import android.os.SystemClock;

import com.lanrera.android.log.Logger2;

public class ClickUtil {
    private String tag = "ClickUtil";
    private static ClickUtil instance = new ClickUtil();
    private long lastClickTime;
    private int lastClickId;
    /**
     * Used by the overloads without an id, so all such calls filter against each other.
     */
    private int defaultId = 100000;
    private int intervalMs = 500;

    private ClickUtil() {
    }

    public static ClickUtil getInstance() {
        return instance;
    }

    public boolean isRepeatClick() {
        return isRepeatClick(defaultId, intervalMs);
    }

    public boolean isRepeatClick(long intervalMs) {
        return isRepeatClick(defaultId, intervalMs);
    }

    public boolean isRepeatClick(int viewId, long intervalMs) {
        long curTime = SystemClock.elapsedRealtime();
        // Example with 500 ms: accepted at 1000, same id at 1300 is a repeat and leaves the record
        // alone, at 1600 it passes and is recorded; a different id always passes.
        if (Math.abs(curTime - lastClickTime) < intervalMs && viewId == lastClickId) {
            Logger2.debug(tag,"isRepeatClick: " + true);
            return true;
        }
        lastClickTime = curTime;
        lastClickId = viewId;
        Logger2.debug(tag,"isRepeatClick: " + false);
        return false;
    }
}
