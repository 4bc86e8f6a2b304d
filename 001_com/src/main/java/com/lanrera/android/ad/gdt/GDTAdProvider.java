/*
 * Ad provider for the GDT SDK. init starts the SDK with the app id taken from the init config, and
 * the init methods each create the GDT loader for one ad type in the base class fields. Those are
 * the splash, feed, rewarded video and banner loaders. The interaction loader is left unset. init
 * throws if the base class has not been given an init config first.
 */
package com.lanrera.android.ad.gdt;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.util.Log;

import com.qq.e.comm.managers.GDTADManager;
import com.lanrera.android.ad.base.BaseAdProvider;
import com.lanrera.android.ad.base.config.AdCode;
import com.lanrera.android.ad.gdt.banner.GDTBannerAdLoader;
import com.lanrera.android.ad.gdt.feed.GDTFeedAdLoader;
import com.lanrera.android.ad.gdt.splash.GDTSplashAdLoader;
import com.lanrera.android.ad.gdt.video.GDTRewardVideoAdLoader;
import com.lanrera.android.logger.Logger;

@Keep
public class GDTAdProvider extends BaseAdProvider {

    private static final String TAG = "ZxAdLogger";

    private String mAppId;

    @Override
    public void init(Context context, boolean isDebug) {
        // Fails fast with a RuntimeException so the SDK is never initialized without an app id
        // source.
        if (mInitConfig == null) {
            throw new RuntimeException("set config first");
        }

        // The app id is kept in mAppId and passed unchanged to GDTADManager.
        mAppId = mInitConfig.getAppId();

        Logger.d(TAG, "GDTAdProvider --- init(), appId = " + mAppId);
        // The isDebug argument is not used by this provider.
        GDTADManager.getInstance().initWith(context, mAppId);
    }

    @Override
    @NonNull
    public AdCode getAdCode() {
        return AdCode.GDT;
    }

    @Override
    public void initSplashAdLoader() {
        mSplashAdLoader = new GDTSplashAdLoader();
    }

    @Override
    public void initFeedAdLoader() {
        mFeedAdLoader = new GDTFeedAdLoader();
    }

    @Override
    public void initRewardVideoAdLoader() {
        mRewardVideoAdLoader = new GDTRewardVideoAdLoader();
        Logger.d(TAG, "GDTAdProvider --- initRewardVideoAdLoader(), no support now");
    }

    @Override
    public void initBannerAdLoader() {
        // This method logs through android.util.Log directly, unlike the Logger wrapper used
        // elsewhere in this class.
        Log.d(TAG, "initBannerAdLoader() called");
        mBannerAdLoader = new GDTBannerAdLoader();
    }

    @Override
    public void initInteractionAdLoader() {

    }

}
