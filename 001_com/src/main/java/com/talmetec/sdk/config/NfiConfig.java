/*
 * An immutable set of reminder settings built from four values. EMPTY has reminders off and every
 * number zero.
 */
package com.talmetec.sdk.config;

/**
 * Install-reminder settings: on/off, share of users, seconds between reminders, reminders a day.
 */
public class NfiConfig extends ServerConfigHolder {
    public static final NfiConfig EMPTY = new NfiConfig(false, 0f, 0, 0);

    private final boolean enabled;
    private final float ratio;
    private final long intervalSeconds;
    private final int dayLimit;

    public NfiConfig(boolean enabled, float ratio, long intervalSeconds, int dayLimit) {
        this.enabled = enabled;
        this.ratio = ratio;
        this.intervalSeconds = intervalSeconds;
        this.dayLimit = dayLimit;
    }

    /**
     * The getters return the values exactly as they were given, with no range checks, so a
     * negative or out-of-range value passes through.
     */
    public boolean isEnabled() {
        return enabled;
    }

    public float getRatio() {
        return ratio;
    }

    public long getIntervalSeconds() {
        return intervalSeconds;
    }

    public int getDayLimit() {
        return dayLimit;
    }
}
