/*
 * Keeps per-day counters in the "update_checker" preferences that limit how often the upgrade
 * dialog appears. A day is a whole-day count since the epoch, in the device's standard-time zone.
 * shouldSupress counts a show on each call and returns true once today's count reaches the
 * upgrade's popTimes. resetIfNewVersion clears the count and stores the upgrade id on a new day,
 * and refresh records the check day. ZxUpgradeInfo.EMPTY is never counted or suppressed.
 */
package com.lanrera.android.update;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanrera.android.log.Logger2;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * 记录升级对话框弹出次数
 */
class DialogCountHelper {

    /**
     * Holds LAST_SHOW_DAY, LAST_CHECK_DAY, LAST_SHOW_ID and LAST_SHOW_TIMES. Each write uses
     * apply, so it is visible in memory at once and saved to disk later.
     */
    SharedPreferences prefs;

    public DialogCountHelper(Context context) {
        this.prefs = context.getSharedPreferences("update_checker", Context.MODE_PRIVATE);
    }

    private long getLastShowDay() {
        return prefs.getLong("LAST_SHOW_DAY", 0);
    }

    private long getLastCheckDay() {
        return prefs.getLong("LAST_CHECK_DAY", 0);
    }

    private String getLastShowId() {
        return prefs.getString("LAST_SHOW_ID", "");
    }

    private void setLastShowId(String id) {
        prefs.edit().putString("LAST_SHOW_ID", id).apply();
    }

    private int getLastShowTimes() {
        return prefs.getInt("LAST_SHOW_TIMES", 0);
    }

    private void incrementShowTimes() {
        int times = getLastShowTimes();
        times++;
        prefs.edit().putInt("LAST_SHOW_TIMES", times).apply();
    }

    private void resetShowTimesToOne() {
        prefs.edit().putInt("LAST_SHOW_TIMES", 1).apply();
    }

    private void resetShowTimes() {
        prefs.edit().putInt("LAST_SHOW_TIMES", 0).apply();
    }

    public long currentDay() {
        // Only the raw offset is added, ignoring daylight saving, so the day changes at local
        // standard midnight. At UTC+8, 20:00 UTC on day N is 04:00 locally and yields N+1.
        long m = System.currentTimeMillis() + TimeZone.getDefault().getRawOffset();
        return m / TimeUnit.DAYS.toMillis(1);
    }

    public void markShownToday() {
        prefs.edit().putLong("LAST_SHOW_DAY", currentDay()).apply();
    }

    /**
     * Counts a show unless it returns true. The first call on a new day sets the count to 1 and
     * returns false. Later that day with popTimes 3, the count goes 1 to 2 (false), then 2 to 3
     * (false), then 3 >= 3 returns true and the count stays 3. With popTimes 0 or 1, the second
     * call that day is suppressed.
     */
    boolean shouldSupress(ZxUpgradeInfo zxUpgradeInfo) {
        Logger2.debug("DialogCountHelper", "checkCount: " + zxUpgradeInfo);
        // Identity check: only the shared EMPTY instance skips counting; an equal but separate
        // object is counted.
        if (zxUpgradeInfo == ZxUpgradeInfo.EMPTY) {
            Logger2.info("DialogCountHelper", "checkCount: empty upgrade info");
            return false;
        }

        int times = getLastShowTimes();
        long currentDay = currentDay();
        long lastDay = getLastShowDay();

        // A new day always allows the show, whatever popTimes is.
        if (lastDay != currentDay) {
            resetShowTimesToOne();
            markShownToday();
            return false;
        }

        int popTimes = zxUpgradeInfo.popTimes;
        if (times >= popTimes) {
            Logger2.debug("DialogCountHelper", "checkCount: has shown times: " + times);
            return true;
        } else {
            incrementShowTimes();
            return false;
        }
    }

    /**
     * Acts only on a new day; on the same day the count and id stay as they are, even for a
     * different upgrade. If it runs before shouldSupress, shouldSupress then sees today with count
     * 0, so popTimes 3 still allows three shows.
     */
    public void resetIfNewVersion(ZxUpgradeInfo zxUpgradeInfo) {
        if (zxUpgradeInfo == ZxUpgradeInfo.EMPTY) {
            Logger2.info("DialogCountHelper", "checkCount: empty upgrade info");
            return;
        }

        //仅在新的一天把计数清零
        long currentDay = currentDay();
        long lastDay = getLastShowDay();

        if (lastDay != currentDay) {
            markShownToday();
            resetShowTimes();
            // Within this class the stored id is read back only by dump.
            setLastShowId(zxUpgradeInfo.id);
        }
    }

    /**
     * Runs at the start of every check: records today as the last check day and logs the state.
     * The show count is not touched here; shouldSupress and resetIfNewVersion start it again on a
     * new show day.
     */
    public void refresh() {
        // LAST_CHECK_DAY is written only here and read only by dump.
        prefs.edit().putLong("LAST_CHECK_DAY", currentDay()).apply();
        dump();
    }

    public void dump() {
        Logger2.debug("DialogCountHelper", "dump: " + "lastCheck: " + getLastCheckDay() + ", lastShow: " + getLastShowDay() + ", lastId: " + getLastShowId() + ", lastTimes: " + getLastShowTimes());
    }
}
