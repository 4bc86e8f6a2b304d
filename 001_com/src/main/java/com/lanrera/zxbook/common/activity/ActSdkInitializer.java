/*
 * Guards one-time SDK setup for activities: the first initSdk call sets a static flag and logs,
 * and every later call does nothing.
 */
package com.lanrera.zxbook.common.activity;

import android.app.Activity;
import android.content.Context;

import com.lanrera.android.log.Logger2;

public class ActSdkInitializer {
    private static boolean initialized = false;

    public static void initSdk(Context context) {
        if (!initialized) {
            // The flag is never reset, so only the first call in a process reaches the log.
            initialized = true;

            Logger2.debug("ActSdkInitializer", "act init.");
        }
    }

    /**
     * 是否跳过该页面的sdk初始化，目前所有页面都不跳过
     */
    public static boolean shouldSkipInit(Activity activity) {
        return false;
    }
}
