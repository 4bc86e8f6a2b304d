/*
 * Receives log records and can be switched on or off.
 */
package com.lanrera.android.log;

public interface LogSink {

    void setEnabled(boolean enabled);

    void println(int level, String tag, String message, Throwable throwable);
}
