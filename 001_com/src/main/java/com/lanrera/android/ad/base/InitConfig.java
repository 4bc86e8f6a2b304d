/*
 * Plain holder of start-up settings for the ad layer: the application, the AdStats object, the
 * AdInteraction and the debug flag, each stored and returned unchanged.
 */
package com.lanrera.android.ad.base;

import android.app.Application;
import android.support.annotation.Keep;

import com.lanrera.android.ad.base.stats.AdStats;

@Keep
public class InitConfig {

    /**
     * Every field stays null or false until its setter runs; no defaults are filled in.
     */
    private Application mApplication;
    private AdStats mStats;
    private AdInteraction mAdInteraction;
    private boolean mDebug;

    public Application getApplication() {
        return mApplication;
    }

    public void setApplication(Application application) {
        mApplication = application;
    }

    public AdStats getStats() {
        return mStats;
    }

    public void setStats(AdStats stats) {
        mStats = stats;
    }

    public void setAdInteraction(AdInteraction adInteraction) {
        mAdInteraction = adInteraction;
    }

    public AdInteraction getAdInteraction() {
        return mAdInteraction;
    }

    public boolean isDebug() {
        return mDebug;
    }

    public void setDebug(boolean debug) {
        mDebug = debug;
    }
}
