// Stand-in for Umeng common SDK configuration UMConfigure.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static boolean isUMDebug;

    public static void setLogEnabled(boolean enabled) {
    }

    public static void setEncryptEnabled(boolean enabled) {
    }

    /**
     * This stub does nothing here, unlike Umeng's init, which starts its SDK.
     */
    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }
}
