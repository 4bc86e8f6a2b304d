/*
 * Registers the com.igexin push SDK. register initializes the SDK with GtPushService and routes
 * its callbacks to GtPushIntentService. getPlatform reports GT so that PushRegistry can tell this
 * provider apart.
 */
package com.lanrera.zxbook.common.push;

import android.content.Context;

import com.igexin.sdk.PushManager;
import com.lanrera.android.log.Logger2;
import com.lanrera.zxbook.base.push.PushPlatform;
import com.lanrera.zxbook.base.push.PushProvider;

public class GtPushHandler implements PushProvider {

    @Override
    public void register(Context context) {
        PushManager.getInstance().initialize(context, GtPushService.class);
        PushManager.getInstance().registerPushIntentService(context, GtPushIntentService.class);

        String clientId = PushManager.getInstance().getClientid(context);
        Logger2.debug("GtPushHandler", "clientid = " + clientId);
    }

    @Override
    public PushPlatform getPlatform() {
        return PushPlatform.GT;
    }
}
