/*
 * Registers the CSJ ad platform. init starts TTAdSdk with the app id and key from config, and each
 * loader hook assigns the loader for one ad type to the base-class field that serves it.
 */
package com.lanrera.android.csj;

import android.app.Application;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.lanrera.android.ad.base.BaseAdProvider;
import com.lanrera.android.ad.base.config.AdCode;
import com.lanrera.android.banner.CsjBannerAdLoader;
import com.lanrera.android.feed.FeedLoaderFactory;
import com.lanrera.android.bytedance.interaction.ExpressAdLoader;
import com.lanrera.android.bytedance.reward.RewardVideoAdLoader;
import com.lanrera.android.bytedance.splash.SplashAdLoader;

/**
 * csj广告平台的广告类型提供者
 */
public class CsjAdProvider extends BaseAdProvider {
    @Override
    public void init(Application application, boolean debug) {
        // config must be set before init; otherwise a RuntimeException stops start-up.
        if (config == null) {
            throw new RuntimeException("set config first");
        }

        // The config's app key is passed to the SDK as its app name, the SDK's debug flag follows
        // the debug argument, and multi-process support is turned off.
        TTAdSdk.init(application,
                new TTAdConfig.Builder()
                        .appId(config.getAppId())
                        .useTextureView(true)
                        .appName(config.getAppKey())
                        .titleBarTheme(-1)
                        .allowShowNotify(true)
                        .allowShowPageWhenScreenLock(true)
                        .debug(debug)
                        .directDownloadNetworkType(4)
                        .supportMultiProcess(false)
                        .build());
    }

    @Override
    public AdCode getDefaultAdCode() {
        return AdCode.CSJ;
    }

    @Override
    public void initSplashAdLoader() {
        //开屏广告
        splashProvider = new SplashAdLoader();
    }

    @Override
    public void initFeedAdLoader() {
        //信息流广告
        feedProvider = new FeedLoaderFactory();
    }

    @Override
    public void initRewardVideoAdLoader() {
        //激励视频
        rewardProvider = new RewardVideoAdLoader();
    }

    /**
     * The banner loader is CsjBannerAdLoader, which picks between the express and feed banner
     * paths on each call.
     */
    @Override
    public void initBannerAdLoader() {
        //banner广告
        bannerProvider = new CsjBannerAdLoader();
    }

    @Override
    public void initInteractionAdLoader() {
        //插屏广告
        nativeProvider = new ExpressAdLoader();
    }
}
