/*
 * Ad provider for the WY SDK (com.talmetec). init initializes AdRequest with an SdkConfiguration
 * built from the app name in the init config. The init methods each place a WY loader for one ad
 * type into the base class fields: splash, feed, rewarded video and banner. No interaction loader
 * is created. init throws if no init config has been set.
 */
package com.lanrera.android.ad.wy;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.talmetec.sdk.client.AdRequest;
import com.talmetec.sdk.client.SdkConfiguration;
import com.lanrera.android.ad.base.BaseAdProvider;
import com.lanrera.android.ad.base.config.AdCode;
import com.lanrera.android.ad.wy.banner.WYBannerAdLoader;
import com.lanrera.android.ad.wy.feed.loader.WYFeedAdLoader;
import com.lanrera.android.ad.wy.splash.WYSplashAdLoader;
import com.lanrera.android.ad.wy.video.WYRewardVideoAdLoader;
import com.lanrera.android.logger.Logger;

@Keep
public class WYAdProvider extends BaseAdProvider {

    @Override
    public void init(Context context, boolean isDebug) {
        // The init config is required before anything else, because both the logged app id and the
        // app name come from it.
        if (mInitConfig == null) {
            throw new RuntimeException("set config first");
        }

        // Only the app id is logged; it is not passed to the SDK configuration.
        Logger.d("ZxAdLogger", "WY appId = " + mInitConfig.getAppId());
        // Along with the app name, the configuration carries one extra entry, key
        // "com.sdk.key.CFG_ESP" with value 12. The isDebug argument is ignored.
        AdRequest.init(context, new SdkConfiguration.Builder().setAppName(mInitConfig.getAppName()).append("com.sdk.key.CFG_ESP", 12).build());
    }

    @Override
    @NonNull
    public AdCode getAdCode() {
        return AdCode.WY;
    }

    @Override
    public void initSplashAdLoader() {
        mSplashAdLoader = new WYSplashAdLoader();
    }

    @Override
    public void initFeedAdLoader() {
        mFeedAdLoader = new WYFeedAdLoader();
    }

    @Override
    public void initRewardVideoAdLoader() {
        mRewardVideoAdLoader = new WYRewardVideoAdLoader();
    }

    @Override
    public void initBannerAdLoader() {
        mBannerAdLoader = new WYBannerAdLoader();
    }

    @Override
    public void initInteractionAdLoader() {

    }

}
