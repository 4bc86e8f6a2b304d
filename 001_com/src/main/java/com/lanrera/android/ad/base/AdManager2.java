/*
 * Process-wide registry that maps each AdCode to an ad provider and to the loaders that provider
 * builds for each ad format. Providers are added with registerProvider. Then init stores the
 * application and report listener, sets up every registered provider, and copies its splash, feed,
 * reward, banner and interaction loaders into separate maps under the provider's default code.
 * Callers look loaders up by source type and code: SELF gives a built-in splash loader and null
 * for every other format. Slot id lists come from the provider's own config, and pickSlotId cycles
 * through them by index.
 */
package com.lanrera.android.ad.base;

import android.app.Application;
import android.content.Context;

import com.lanrera.android.ad.base.banner.BannerAdFactory;
import com.lanrera.android.ad.base.config.AdCode;
import com.lanrera.android.ad.base.config.AdConfigManager;
import com.lanrera.android.ad.base.config.SourceType;
import com.lanrera.android.ad.base.feed.FeedAdFactory;
import com.lanrera.android.ad.base.d.InteractionAdFactory;
import com.lanrera.android.ad.base.report.ReportListener;
import com.lanrera.android.ad.base.reward.RewardVideoLoader;
import com.lanrera.android.ad.base.splash.SplashLoader;
import com.lanrera.android.ad.base.splash.selfad.SelfSplashAdLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdManager2 {

    private static final AdManager2 instance = new AdManager2();
    private Application application;

    public Context getContext() {
        return application;
    }

    private Map<AdCode, SplashLoader> splashProviders = new HashMap<>();

    private Map<AdCode, FeedAdFactory> feedProviders = new HashMap<>();

    private Map<AdCode, RewardVideoLoader> rewardProviders = new HashMap<>();

    private Map<AdCode, BannerAdFactory> bannerProviders = new HashMap<>();

    /**
     * Keyed by getDefaultAdCode, so if two providers share a code, the one registered later
     * replaces the earlier one.
     */
    private Map<AdCode, AdManager> providers = new HashMap<>();

    private Map<AdCode, InteractionAdFactory> drawProviders = new HashMap<>();

    private SplashLoader selfProvider;

    private ReportListener statistics;

    private AdManager2() {

    }

    public static AdManager2 getInstance() {
        return instance;
    }

    /**
     * 注册AdProvider
     */
    public void registerProvider(AdManager provider) {
        // Must run before init, because init only sets up providers already in this map. A
        // provider registered later still answers getSlotIds, but its loaders never reach the
        // lookup maps.
        providers.put(provider.getDefaultAdCode(), provider);
    }

    public void init(AdInitParams params) {
        statistics = params.getStatistics();
        application = params.getApplication();
        // Called only for its effect; the returned instance is discarded.
        AdConfigManager.getInstance();
        // A new self splash loader is created on each init, so before the first init
        // getSplashProvider returns null for SELF.
        selfProvider = new SelfSplashAdLoader();
        for (Map.Entry<AdCode, AdManager> entry : providers.entrySet()) {
            AdManager adProvider = entry.getValue();
            adProvider.init(application, params.isInitialized());
            adProvider.initSplashAdLoader();
            adProvider.initFeedAdLoader();
            adProvider.initRewardVideoAdLoader();
            adProvider.initBannerAdLoader();
            adProvider.initInteractionAdLoader();

            // Each map stores whatever the provider's getter returns, which is null for any format
            // the provider did not build.
            splashProviders.put(adProvider.getDefaultAdCode(), adProvider.getSplashLoader());
            feedProviders.put(adProvider.getDefaultAdCode(), adProvider.getFeedLoader());
            rewardProviders.put(adProvider.getDefaultAdCode(), adProvider.getVideoLoader());
            bannerProviders.put(adProvider.getDefaultAdCode(), adProvider.getBannerLoader());
            drawProviders.put(adProvider.getDefaultAdCode(), adProvider.getInteractionLoader());
        }
    }

    public List<String> getSlotIds(AdCode adCode, ZxAdSlot slot, boolean required) {
        AdManager provider = providers.get(adCode);
        if (null != provider) {
            return provider.getSlotIds(slot, required);
        }
        // An unknown code gives a new empty list rather than null.
        return new ArrayList<>();
    }

    public String getFirstSlotId(List<String> list) {
        return pickSlotId(list, 0);
    }

    /**
     * Returns entry p modulo the list size, so with three ids p = 4 gives index 1, and a null or
     * empty list gives an empty string. p must not be negative: Java's remainder keeps the sign,
     * and get would then throw on a negative index.
     */
    public String pickSlotId(List<String> list, int p) {
        if (list == null || list.isEmpty()) {
            return "";
        }
        return list.get(p % list.size());
    }

    public SplashLoader getSplashProvider(SourceType sourceType, AdCode adCode) {
        if (sourceType == SourceType.SELF) {
            return selfProvider;
        }
        return splashProviders.get(adCode);
    }

    public FeedAdFactory getFeedProvider(SourceType sourceType, AdCode adCode) {
        if (sourceType == SourceType.SELF) {
            // There is no self-sourced feed loader, so SELF gives null here. Callers must handle
            // null, as they must for a code that has no entry.
            return null;
        }
        return feedProviders.get(adCode);
    }

    public InteractionAdFactory getDrawProvider(SourceType sourceType, AdCode adCode) {
        if (sourceType == SourceType.SELF) {
            return null;
        }
        return drawProviders.get(adCode);
    }

    public RewardVideoLoader getRewardProvider(SourceType sourceType, AdCode adCode) {
        if (sourceType == SourceType.SELF) {
            return null;
        }
        return rewardProviders.get(adCode);
    }

    public BannerAdFactory getBannerProvider(SourceType sourceType, AdCode adCode) {
        if (sourceType == SourceType.SELF) {
            return null;
        }
        return bannerProviders.get(adCode);
    }

    public ReportListener getStatistics() {
        return statistics;
    }


}
