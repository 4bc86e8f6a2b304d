/*
 * Static helpers for runtime permission checks keyed on API level 23, the level where Android
 * introduced runtime permissions. Below that level the permission checks return true without
 * asking the system. They also return true when the check itself throws.
 */
package com.talmetec.sdk.common.runtime.permission;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionChecker2 {
    private static final String TAG = "a";

    protected PermissionChecker2() {
    }

    public static int getTargetSdkVersion(Context context, String packageName) throws PackageManager.NameNotFoundException {
        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        // Yields 0 if no package info is returned; an unknown package name throws instead.
        return packageInfo != null ? packageInfo.applicationInfo.targetSdkVersion : 0;
    }

    public static boolean canUseRuntimePermissions(Context context) throws PackageManager.NameNotFoundException {
        // Both the app's target SDK and the running device must be at level 23 or higher.
        return getTargetSdkVersion(context, context.getPackageName()) >= 23 && Build.VERSION.SDK_INT >= 23;
    }

    public static boolean hasReadPhoneStatePermission(Context context) {
        try {
            // A result of 0 is PackageManager.PERMISSION_GRANTED.
            return Build.VERSION.SDK_INT < 23 || context.checkSelfPermission("android.permission.READ_PHONE_STATE") == 0;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    public static boolean hasWriteExternalStoragePermission(Context context) {
        try {
            // Same rule as the phone-state check: below level 23, or on an exception, this reports
            // the permission as held.
            return Build.VERSION.SDK_INT < 23 || context.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == 0;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }
}
