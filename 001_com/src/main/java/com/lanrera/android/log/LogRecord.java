package com.lanrera.android.log;

import android.util.Log;

/** One log line as the sinks queue it. */
public class LogRecord {
    public final int priority;
    public final String tag;
    public final String message;
    public final Throwable throwable;
    public final long timestamp = System.currentTimeMillis();

    public LogRecord(int priority, String tag, String message, Throwable throwable) {
        this.priority = priority;
        this.tag = tag;
        this.message = message;
        this.throwable = throwable;
    }

    /** V, D, I, W, E or A, as logcat shows them. */
    public String getLevelName() {
        switch (priority) {
            case Log.VERBOSE: return "V";
            case Log.DEBUG: return "D";
            case Log.INFO: return "I";
            case Log.WARN: return "W";
            case Log.ERROR: return "E";
            default: return "A";
        }
    }
}
