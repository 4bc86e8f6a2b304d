/*
 * Initialises the WY SDK from the provider's config and supplies the factory that BaseAdProvider
 * uses for each ad type. init needs config to be set first, and it initialises AdRequest with the
 * app key before AdClientContext. Splash, feed and reward video use generic factories, banners use
 * the WY native banner loader, and interaction ads get no loader here.
 */
package com.lanrera.android.ad.wy;

import android.app.Application;
import android.support.annotation.NonNull;

import com.talmetec.sdk.client.AdClientContext;
import com.talmetec.sdk.client.AdRequest;
import com.talmetec.sdk.client.SdkConfiguration;
import com.lanrera.android.ad.base.BaseAdProvider;
import com.lanrera.android.ad.base.config.AdCode;
import com.lanrera.android.ad.wy.banner.WyNativeBannerAdLoader;
import com.lanrera.android.ad.reward.RewardVideoAdFactory;
import com.lanrera.android.ad.splash.SplashAdFactory;
import com.lanrera.android.log.Logger2;

public class WyAdModule extends BaseAdProvider {

    @Override
    public void init(Application application, boolean debug) {
        if (config == null) {
            // The config supplies the app key below, so init cannot go on without it.
            throw new RuntimeException("set config first");
        }
        Logger2.debug("ZxAdLogger", "WY appId = " + config.getAppId());
        AdRequest.init(application, new SdkConfiguration.Builder()
                .setAppName(config.getAppKey())
                .append("com.sdk.key.CFG_ESP", 12)
                .build());
        AdClientContext.init(application);
    }

    @NonNull
    @Override
    public AdCode getDefaultAdCode() {
        return AdCode.WY;
    }

    @Override
    public void initSplashAdLoader() {
        splashProvider = new SplashAdFactory();
    }

    @Override
    public void initFeedAdLoader() {
        // Named in full because this FeedAdFactory is not imported.
        feedProvider = new com.lanrera.android.ad.feed.FeedAdFactory();
    }


    @Override
    public void initRewardVideoAdLoader() {
        rewardProvider = new RewardVideoAdFactory();
    }

    @Override
    public void initBannerAdLoader() {
        bannerProvider = new WyNativeBannerAdLoader();
    }

    @Override
    public void initInteractionAdLoader() {
    }


}
