/*
 * Forwards to the identity library's getGuestDeviceId.
 */
package com.lanrera.zxbook.utils.device;

public class DeviceUtils {
    public static String getDeviceId() {
        return com.lanrera.android.identity.DeviceUtils.getGuestDeviceId();
    }
}
