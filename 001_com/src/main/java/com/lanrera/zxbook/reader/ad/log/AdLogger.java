/*
 * Sends the reader's ad messages to Logger2 at debug or warn level under one fixed tag, so they
 * can be filtered together.
 */
package com.lanrera.zxbook.reader.ad.log;

import com.lanrera.android.log.Logger2;

/** The reader's ad log. */
public class AdLogger {
    private static final String TAG = "ReaderAd";

    public static void debug(String message) {
        Logger2.debug(TAG, message);
    }

    public static void warn(String message) {
        Logger2.warn(TAG, message);
    }
}
