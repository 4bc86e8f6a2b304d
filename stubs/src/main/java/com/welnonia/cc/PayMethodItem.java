// Stand-in for the welnonia ad core's PayMethodItem (its API ad manager holder): keeps the ids it
// is initialised with.
package com.welnonia.cc;

import android.content.Context;

public class PayMethodItem {
    private static final ApiAdManager MANAGER = new ApiAdManager();
    static String appId;

    public static ApiAdManager getAdManager(Context context) {
        return MANAGER;
    }

    public static void init(ApiAdManager manager, String secret, String pkg, String id, String appId) {
        PayMethodItem.appId = appId;
    }
}
