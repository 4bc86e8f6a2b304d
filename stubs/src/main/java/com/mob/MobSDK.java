// Stand-in for MobTech's MobSDK: privacy consent flag and application context.
package com.mob;

import android.content.Context;

public class MobSDK {
    static Context context;
    public static boolean policyGranted;

    public static void submitPolicyGrantResult(boolean granted, Object callback) {
        policyGranted = granted;
    }

    public static Context getContext() {
        return context;
    }
}
