/*
 * Records whether an update is running, whether it succeeded and when it ran, and reports another
 * update as due once the calendar day changes.
 */
package com.lanrera.android.config;

import android.support.annotation.Keep;

import java.util.Calendar;
import java.util.GregorianCalendar;

@Keep
class UpdateStatus {
    private boolean mUpdating;
    private boolean mSuccess;
    private long mTime;

    public boolean isUpdating() {
        return mUpdating;
    }

    public void setUpdating(boolean updating) {
        mUpdating = updating;
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public void setSuccess(boolean success) {
        mSuccess = success;
    }

    public long getTime() {
        return mTime;
    }

    public void setTime(long time) {
        mTime = time;
    }

    public boolean needUpdate() {
        // A zero time means no run was recorded, so an update is always due.
        if (mTime == 0) {
            return true;
        }
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(mTime);
        // Encodes the day as year*1000 plus day of year, so day 45 of year Y becomes Y*1000+45;
        // day of year never exceeds 366, so distinct days give distinct keys.
        int lastDay = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
        calendar.setTimeInMillis(System.currentTimeMillis());
        int curDay = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
        return lastDay != curDay;
    }

}
