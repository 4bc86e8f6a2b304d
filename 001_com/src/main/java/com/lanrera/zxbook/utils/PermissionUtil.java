/*
 * Checks whether both storage-write and phone-state permissions are granted and remembers a
 * positive answer.
 */
package com.lanrera.zxbook.utils;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.lanrera.android.util.AppHelper;

public class PermissionUtil {
    /**
     * Only a true result is cached, so after a denial every call checks the permissions again
     * until both are granted.
     */
    private static boolean permissionsGranted = false;

    public static boolean arePermissionsGranted(){
        if (permissionsGranted){
            return true;
        }
        // The phone-state check runs only when storage write is already granted.
        permissionsGranted = isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE) && isPermissionGranted(Manifest.permission.READ_PHONE_STATE);
        return permissionsGranted;
    }

    private static boolean isPermissionGranted(String permission) {
        return ContextCompat.checkSelfPermission(AppHelper.getContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }
}
