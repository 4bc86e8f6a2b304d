/*
 * Static front end that fans each log call out to every registered sink at a fixed level, VERBOSE
 * through ERROR. Each level has a tagged form and a form with an optional Throwable, and the
 * logDebug, logWarn and logError helpers use the tag "Logger". setAllEnabled switches every
 * registered sink on or off.
 */
package com.lanrera.android.log;

import android.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * 日志管理
 */

public class Logger2 {

    /**
     * Shared by every caller; each log call loops over all sinks added so far.
     */
    private static Set<LogSink> sinks = new HashSet<>();

    /**
     * Affects only sinks added before the call.
     */
    public static void setAllEnabled(boolean enabled) {
        for (LogSink sink : sinks) {
            sink.setEnabled(enabled);
        }
    }

    public static void addSink(LogSink sink) {
        sinks.add(sink);
    }

    public static void logDebug(String msg) {
        debug("Logger", msg);
    }

    public static void logDebug(String msg, Throwable t) {
        debug("Logger", msg, t);
    }

    public static void verbose(String tag, String message) {
        verbose(tag, message, null);
    }

    public static void verbose(String tag, String message, Throwable t) {
        for (LogSink s : sinks) {
            s.println(Log.VERBOSE, tag, message, t);
        }
    }

    public static void logWarn(String msg) {
        warn("Logger", msg);
    }

    public static void logWarn(String msg, Throwable t) {
        warn("Logger", msg, t);
    }

    public static void debug(String tag, String message) {
        debug(tag, message, null);
    }

    public static void debug(String tag, String message, Throwable t) {
        for (LogSink s : sinks) {
            s.println(Log.DEBUG, tag, message, t);
        }
    }

    public static void info(String tag, String message) {
        info(tag, message, null);
    }

    public static void info(String tag, String message, Throwable t) {
        for (LogSink s : sinks) {
            s.println(Log.INFO, tag, message, t);
        }
    }

    public static void logError(String msg) {
        error("Logger", msg);
    }

    public static void logError(String msg, Throwable t) {
        error("Logger", msg, t);
    }

    public static void warn(String tag, String message) {
        warn(tag, message, null);
    }

    public static void warn(String tag, String message, Throwable t) {
        for (LogSink s : sinks) {
            s.println(Log.WARN, tag, message, t);
        }
    }

    public static void error(String tag, String message) {
        error(tag, message, null);
    }

    public static void error(String tag, String message, Throwable t) {
        for (LogSink s : sinks) {
            s.println(Log.ERROR, tag, message, t);
        }
    }
}
