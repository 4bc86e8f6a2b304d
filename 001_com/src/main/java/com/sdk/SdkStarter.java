/*
 * Starts the SdkClient at most once per process. It checks its inputs, sets a static guard, then
 * initialises and starts the client, logging and swallowing any exception.
 */
package com.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.welnonia.cc.SdkClient;

/**
 * SDK 入口类，只会启动一次。
 */
public class SdkStarter {
    public static boolean started;

    public static void start(Context context, String appKey, String userId) {
        // userId is not checked and may be null or empty.
        if (context == null || TextUtils.isEmpty(appKey)) {
            Log.e("Sdk:", "context or appid is null ");
            return;
        }
        if (started) {
            Log.w("Sdk:", "sdk is already start");
            return;
        }
        // The flag is set before init, so a start that throws is not retried by later calls.
        started = true;

        try {
            SdkClient.getInstance(context).init(appKey, userId);
            SdkClient.getInstance(context).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
