/*
 * Tracks one config class's refresh: whether a fetch is in flight, whether the last one succeeded,
 * and when it finished. ConfigManager reads these to allow at most one successful refresh per
 * calendar day.
 */
package com.lanrera.android.config;

import java.util.Calendar;
import java.util.GregorianCalendar;

class UpdateState {
    private boolean updating;
    private boolean updated;
    private long lastUpdateTime;

    public boolean isUpdating() {
        return updating;
    }

    public void setUpdating(boolean updating) {
        this.updating = updating;
    }

    public boolean isUpdated() {
        return updated;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    /**
     * 能否进行更新？（当天更新一次）
     */
    public boolean isUpdateDue() {
        // Zero means no result was ever recorded, so an update is always allowed.
        if (lastUpdateTime == 0) {
            return true;
        }
        // Compares the calendar day (year and day of year) in the default time zone.
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTimeInMillis(lastUpdateTime);
        // Multiplying the year by 1000 keeps days unique because DAY_OF_YEAR is at most 366; day
        // 366 of year Y gives Y*1000+366, still below (Y+1)*1000+1.
        int day = cal.get(Calendar.YEAR) * 1000 + cal.get(Calendar.DAY_OF_YEAR);
        cal.setTimeInMillis(System.currentTimeMillis());
        return day != cal.get(Calendar.YEAR) * 1000 + cal.get(Calendar.DAY_OF_YEAR);
    }
}
