package com.lanrera.zxbook.utils.device;

import com.lanrera.android.util.AppHelper;
import com.lanrera.android.identity.DeviceUtils;

/** The id the server knows this install by (unique_id header). */
public class DeviceInfo {
    public static String getUniqueId() {
        return DeviceUtils.getIdentifier(AppHelper.getContext());
    }
}
