// Stand-in for OPPO/heytap push: this device does not support it.
package com.heytap.mcssdk;

import android.content.Context;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static boolean isSupportPush(Context context) {
        return false;
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public String getRegisterID() {
        return null;
    }

    public void requestNotificationPermission() {
    }
}
