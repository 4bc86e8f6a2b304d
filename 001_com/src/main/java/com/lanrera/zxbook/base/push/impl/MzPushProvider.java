/*
 * Registers with the imported push SDK's PushManager using the static appId and appKey, which must
 * be assigned before PushRegistry.setCallback calls register; reports MZ as its platform.
 */
package com.lanrera.zxbook.base.push.impl;

import android.content.Context;

import com.meizu.cloud.pushsdk.PushManager;
import com.lanrera.zxbook.base.push.PushPlatform;
import com.lanrera.zxbook.base.push.PushProvider;

public class MzPushProvider implements PushProvider {
    public static String appId;
    public static String appKey;

    @Override
    public void register(Context context) {
        PushManager.register(context, appId, appKey);
    }

    @Override
    public PushPlatform getPlatform() {
        return PushPlatform.MZ;
    }
}
