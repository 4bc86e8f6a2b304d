package com.talmetec.sdk.common.runtime.crash;

/**
 * A stored crash: its Base64 log and the time it was saved.
 */
public class CrashInfo {
    public static final CrashInfo EMPTY = new CrashInfo();

    public String log;
    public String time;

    public boolean isEmpty() {
        return this == EMPTY || log == null || log.isEmpty();
    }

    @Override
    public String toString() {
        return "CrashInfo{time=" + time + "}";
    }
}
