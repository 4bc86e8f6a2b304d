/*
 * Writes records to Android logcat under one fixed tag, putting the caller's tag in front of the
 * message and appending any stack trace. When enabled it prints every level; otherwise logcat's
 * own per-tag setting decides.
 */
package com.lanrera.android.log;

import android.util.Log;

public class LogcatSink implements LogSink {

    private boolean enabled;

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void println(int level, String tag, String message, Throwable t) {
        if (!isLoggable("zxLog", level)) {
            return;
        }
        // A null message becomes empty, so the line still prints with its tag and any trace.
        if (message == null) {
            message = "";
        }
        if (t != null) {
            message = message + "\n" + Log.getStackTraceString(t);
        }
        Log.println(level, "zxLog", tag + ": " + message);
    }

    /**
     * Enabled prints everything; disabled defers to Log.isLoggable for the fixed tag at this
     * level.
     */
    private boolean isLoggable(String tag, int level) {
        if (enabled) {
            return true;
        }
        return Log.isLoggable(tag, level);
    }
}
