/*
 * i and e print only while isPrintLog is on, and info, error and printJson all go through them.
 * String.valueOf turns a null message into the text null. forceNativePrint writes at info level
 * whatever the flag says.
 */
package com.talmetec.sdk.common.log;

import android.util.Log;

/**
 * The SDK's log: prints only while isPrintLog is on, except forceNativePrint.
 */
public class Logger {
    public static boolean isPrintLog = false;
    public static boolean isWriteLog2File = false;

    public static void i(String tag, String msg) {
        if (isPrintLog) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (isPrintLog) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    public static void forceNativePrint(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void printJson(String json, String title) {
        i("json", title + " " + json);
    }
}
