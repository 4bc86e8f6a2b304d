/*
 * Reads the app's own version name from the package manager, and gives an empty string when its
 * own package can't be found.
 */
package com.talmetec.sdk.common.helper;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppHelper {
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
