/*
 * Reads Build fields. isFlyme matches "flyme" anywhere in the display string, ignoring case. Both
 * model methods return Build.MODEL.
 */
package com.lanrera.zxbook.utils.device;

import android.os.Build;

/** Meizu Flyme system checks. */
public class FlymeUtils {
    public static boolean isFlyme() {
        return Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("flyme");
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }
}
