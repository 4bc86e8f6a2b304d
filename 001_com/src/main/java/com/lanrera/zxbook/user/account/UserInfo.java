/*
 * Cached account flags for the current user: a spending label from USER_LABEL_UNKNOWN through
 * USER_LABEL_HIGH, plus new-user, recharge, vip and subsidy flags. It also holds the time and
 * error state of the last load, which needUpdate reads to decide when to reload.
 */
package com.lanrera.zxbook.user.account;

import com.lanrera.network.ServiceBean;
import com.lanrera.zxbook.utils.ServerTimeUtil;

import java.util.Calendar;
import java.util.GregorianCalendar;

@ServiceBean
public class UserInfo {
    public static final int USER_LABEL_UNKNOWN = -1;
    public static final int USER_LABEL_DEFAULT = 0;
    public static final int USER_LABEL_LOW = 1;
    public static final int USER_LABEL_MIDDLE = 2;
    public static final int USER_LABEL_HIGH = 3;
    /**
     * Five minutes: 1000 * 60 * 5 = 300000 ms.
     */
    private static final long UPDATE_INTERVAL = 1000 * 60 * 5L;

    /**
     * Stays UNKNOWN until a loaded value replaces it.
     */
    public int userLabel = USER_LABEL_UNKNOWN;
    public long updateTime;
    public boolean error;
    public boolean newUser;
    public boolean hadRecharge;
    public boolean vip = false;
    public boolean subsidy = false;

    @Override
    public String toString() {
        return "UserInfo{" +
                "userLabel=" + userLabel +
                ", vip=" + vip +
                ", subsidy=" + subsidy +
                ", updateTime=" + updateTime +
                '}';
    }

    /**
     * Refreshes when nothing has ever been stored, or when the calendar date differs from
     * server time (saved 23:59 on the 3rd, checked 00:01 on the 4th). Otherwise it refreshes only
     * after an error and more than five minutes.
     */
    public boolean needUpdate() {
        if (updateTime == 0) return true;

        // Both times are read in the device's default time zone, so the day changes at local
        // midnight.
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(updateTime);
        int day = calendar.get(Calendar.DAY_OF_YEAR);
        int year = calendar.get(Calendar.YEAR);

        calendar.setTimeInMillis(ServerTimeUtil.getServerTime());
        // Year is checked too, because the same day-of-year number comes round again a year later.
        if (day != calendar.get(Calendar.DAY_OF_YEAR) || year != calendar.get(Calendar.YEAR)) {
            return true;
        }

        // The test is strictly greater. An error saved exactly 300000 ms ago does not trigger a
        // refresh yet, while one saved 300001 ms ago does.
        return error && (ServerTimeUtil.getServerTime() - updateTime) > UPDATE_INTERVAL;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setError(boolean error) {
        this.error = error;
    }
}
