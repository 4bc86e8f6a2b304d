/*
 * Application entry point that lets the parent set up lifecycle forwarding, then runs
 * InitHelper.init and logs the version string.
 */
package com.lanrera.cbook;

import com.lanrera.android.log.Logger2;
import com.lanrera.zxbook.InitHelper;

public class MainApplication extends LifecycleHookApplication {
    public static final String VERSION = "6.0.615";

    @Override
    public void onCreate() {
        super.onCreate();
        InitHelper.init(this);
        Logger2.debug("MainApplication", "onCreate: " + VERSION);
    }

}
