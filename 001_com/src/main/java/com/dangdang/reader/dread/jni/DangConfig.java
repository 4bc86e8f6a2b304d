/*
 * A lazily created singleton around the native bridge WrapClass. It reads the DEBUG flag from an
 * optional resource and forwards configuration to the engine. setConfig installs the config before
 * calling initConfig, so initialisation sees the new values.
 */
package com.dangdang.reader.dread.jni;

import android.content.Context;
import android.content.res.Resources;

import com.dangdang.reader.dread.config.IConfig;
import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.AppHelper;

public class DangConfig {

    public static final String TAG = "DangConfig";

    /**
     * Static but written only by the constructor, so it is meaningful only after getInstance has
     * first run.
     */
    public static boolean DEBUG;

    private WrapClass mWrapClass;
    private static DangConfig sInstance;

    private DangConfig(Context context) {
        mWrapClass = WrapClass.getInstance(context);
        Resources resources = context.getResources();
        // getIdentifier returns 0 when the app defines no bool named debug_type; DEBUG then falls
        // back to false instead of getBoolean being called with an invalid id.
        int debugConstant = resources.getIdentifier("debug_type", "bool", context.getPackageName());
        if (debugConstant == 0) {
            DEBUG = false;
        } else {
            DEBUG = resources.getBoolean(debugConstant);
        }
    }

    public static DangConfig getInstance() {
        // The outer check skips the lock once the instance exists; the inner check stops two
        // racing threads from both constructing.
        if (sInstance == null) {
            synchronized (DangConfig.class) {
                if (sInstance == null) {
                    Context context = AppHelper.getContext();
                    sInstance = new DangConfig(context);
                }
            }
        }
        return sInstance;
    }

    private WrapClass getWrapClass() {
        return mWrapClass;
    }

    public void setConfig(IConfig configs) {
        getWrapClass().setConfig(configs);
        getWrapClass().initConfig();
    }

    public void resetConfig() {
        Logger2.info(TAG, "resetConfig: ");
        getWrapClass().resetConfig();
    }

}
