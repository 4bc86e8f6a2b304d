/*
 * Initializes the Getui push SDK for the application, first setting the install channel read from
 * ChannelUtil, then calling init.
 */
package com.lanrera.zxbook.common;

import android.app.Application;

import com.getui.gs.ias.core.GsConfig;
import com.getui.gs.sdk.GsManager;
import com.lanrera.android.util.ChannelUtil;

public class GetuiInitializer {
    /**
     * 个推初始化
     */
    public static void initPushSdk(Application app) {
        GsConfig.setInstallChannel(ChannelUtil.getChannel(app));
        GsManager.getInstance().init(app);
    }
}
