// Stand-in for the Bird ad SDK's BirdSdk (a renamed Pangle copy): keeps the ids it is given.
package com.birdhfn.angel;

import android.content.Context;

public class BirdSdk {
    private static final Object MANAGER = new Object();
    static String appId;

    public static Object getAdManager(Context context) {
        return MANAGER;
    }

    public static void init(Object manager, String secret, String pkg, String id, String appId, String posId) {
        BirdSdk.appId = appId;
    }
}
