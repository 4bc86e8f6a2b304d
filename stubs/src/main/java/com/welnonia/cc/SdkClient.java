// Stand-in for the welnonia ad core's SdkClient (its background service): keeps the app key and
// user; start does nothing more here.
package com.welnonia.cc;

import android.content.Context;

public class SdkClient {
    private static SdkClient instance;
    String appKey;
    String userId;

    public static synchronized SdkClient getInstance(Context context) {
        if (instance == null) {
            instance = new SdkClient();
        }
        return instance;
    }

    public void init(String appKey, String userId) {
        this.appKey = appKey;
        this.userId = userId;
    }

    public void start() {
    }
}
