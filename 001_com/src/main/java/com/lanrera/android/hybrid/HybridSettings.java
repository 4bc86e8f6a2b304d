/*
 * Holds static hybrid settings, of which only the debug flag is readable, through isDebug.
 */
package com.lanrera.android.hybrid;

/**
 * 设置
 */
public class HybridSettings {

    private static boolean initialized = true;

    private static boolean debug;

    private static boolean cacheEnabled = true;

    private static int retryCount = 0;

    private static int pageCount = 0;

    public static boolean isDebug() {
        return debug;
    }
}
