/*
 * Writes log messages to the Android log under one fixed tag, placing the caller's tag inside the
 * message text and appending any stack trace.
 */
package com.lanrera.android.logger;

import android.support.annotation.Keep;
import android.util.Log;

public class DefaultLogHandler implements LogHandler {
    private static final String TAG = "zxLog";
    private boolean loggable;

    @Keep
    public DefaultLogHandler() {
    }

    @Override
    public void setLoggable(boolean loggable) {
        this.loggable = loggable;
    }

    @Override
    public void onLog(int priority, String tag, String msg, Throwable throwable) {
        // The check uses the fixed "zxLog" tag, not the caller's tag, so either setLoggable(true)
        // or enabling that tag's level lets every message through.
        if (!shouldLog(TAG, priority)) {
            return;
        }

        if (msg == null) {
            msg = "";
        }

        if (throwable != null) {
            msg += '\n';
            msg += Log.getStackTraceString(throwable);
        }

        // E.g. tag "Pay" and msg "done" become "Pay: done" under zxLog.
        android.util.Log.println(priority, TAG, tag + ": " + msg);
    }

    private boolean shouldLog(String tag, int level) {
        return loggable || Log.isLoggable(tag, level);
    }
}
