package com.talmetec.sdk.debug;

import com.talmetec.sdk.common.log.Logger;

/**
 * Logs the SDK's server requests and responses.
 */
public class DebugLogger {
    public static void log(Object content, String title) {
        Logger.i("DebugLogger", title + " " + content);
    }

    public static void log(String content) {
        Logger.i("DebugLogger", content);
    }
}
