/*
 * Singleton registry that turns registered ad providers into per-type loader tables and returns
 * the loader for a given source, provider code and ad type. Callers register providers with
 * addAdProvider first, then call init once. init stores the stats, interaction handler and
 * Application from the config, creates the self splash loader, and for each provider runs its init
 * and every init*AdLoader method before copying the resulting loaders into maps keyed by the
 * provider's AdCode. A provider added after init is reported by support but has no loaders until
 * init runs again, because the loader maps are filled only there. getAdLoader reads those maps,
 * and the slot id helpers pick one id from a provider's default list.
 */
package com.lanrera.android.ad.base;

import android.app.Application;
import android.content.Context;
import android.support.annotation.Keep;

import com.lanrera.android.ad.base.floatad.FloatAdLoader;
import com.lanrera.android.ad.base.banner.BannerAdLoader;
import com.lanrera.android.ad.base.config.AdCode;
import com.lanrera.android.ad.base.config.AdRuleConfigManager;
import com.lanrera.android.ad.base.config.AdType;
import com.lanrera.android.ad.base.config.SourceType;
import com.lanrera.android.ad.base.feed.FeedAdLoader;
import com.lanrera.android.ad.base.fullscreenvideo.FullScreenVideoAdLoader;
import com.lanrera.android.ad.base.interaction.InteractionAdLoader;
import com.lanrera.android.ad.base.splash.SplashAdLoader;
import com.lanrera.android.ad.base.splash.self.SelfSplashAdLoader;
import com.lanrera.android.ad.base.stats.AdStats;
import com.lanrera.android.ad.base.video.RewardVideoAdLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 广告SDK首要类
 * 广告初始化
 */
@Keep
public class UnionAdSdk {
    /**
     * Created eagerly when the class loads; with the private constructor, getInstance always hands
     * back this one object.
     */
    private static final UnionAdSdk ourInstance = new UnionAdSdk();

    private UnionAdSdk() {
    }

    /**
     * Returns the Application captured by init, so it is null until init has run.
     */
    public Context getContext() {
        return mApplication;
    }

    public static UnionAdSdk getInstance() {
        return ourInstance;
    }

    /**
     * Served for SPLASH requests whose source is not SDK; it is created in init and stays null
     * before that.
     */
    private SplashAdLoader mZXSplashAdLoader;

    /**
     * Each loader map is keyed by the provider's AdCode and holds whatever the provider's getter
     * returned, null included, because HashMap accepts null values.
     */
    private Map<AdCode, SplashAdLoader> mSplashAdLoader = new HashMap<>();
    private Map<AdCode, FeedAdLoader> mFeedAdLoader = new HashMap<>();
    private Map<AdCode, RewardVideoAdLoader> mRewardVideoAdLoader = new HashMap<>();
    private Map<AdCode, BannerAdLoader> mBannerAdLoader = new HashMap<>();
    private Map<AdCode, AdProvider> mAdProviders = new HashMap<>();
    private Map<AdCode, InteractionAdLoader> mInteractionAdLoader = new HashMap<>();
    private Map<AdCode, FullScreenVideoAdLoader> mFullScreenVideoAdLoader = new HashMap<>();
    private Map<AdCode, FloatAdLoader> mFloatAdLoader = new HashMap<>();

    private AdStats mStats;
    private AdInteraction mAdInteraction;
    private Application mApplication;

    /**
     * A provider whose AdCode is already present replaces the earlier one; it must be added before
     * init for its loaders to be built.
     */
    public void addAdProvider(AdProvider provider) {
        mAdProviders.put(provider.getAdCode(), provider);
    }

    public void init(InitConfig initConfig) {
        mStats = initConfig.getStats();
        mAdInteraction = initConfig.getAdInteraction();
        mApplication = initConfig.getApplication();
        // Makes sure the rule config manager singleton exists once init returns; the returned
        // instance is not kept.
        AdRuleConfigManager.getInstance();

        mZXSplashAdLoader = new SelfSplashAdLoader();

        // For each provider, init must run before the initXxx calls, and those must run before the
        // getters below read the loaders they build.
        for (Map.Entry<AdCode, AdProvider> entry : mAdProviders.entrySet()) {
            AdProvider provider = entry.getValue();
            provider.init(mApplication, initConfig.isDebug());
            provider.initSplashAdLoader();
            provider.initFeedAdLoader();
            provider.initRewardVideoAdLoader();
            provider.initBannerAdLoader();
            provider.initInteractionAdLoader();
            provider.initFullScreenVideoAdLoader();
            provider.initFloatAdLoader();

            mSplashAdLoader.put(provider.getAdCode(), provider.getSplashAdLoader());
            mFeedAdLoader.put(provider.getAdCode(), provider.getFeedAdLoader());
            mRewardVideoAdLoader.put(provider.getAdCode(), provider.getRewardVideoAdLoader());
            mBannerAdLoader.put(provider.getAdCode(), provider.getBannerAdLoader());
            mInteractionAdLoader.put(provider.getAdCode(), provider.getInteractionAdLoader());
            mFullScreenVideoAdLoader.put(provider.getAdCode(), provider.getFullScreenVideoAdLoader());
            mFloatAdLoader.put(provider.getAdCode(), provider.getFloatAdLoader());
        }
    }

    /**
     * An unknown adCode gives a new empty list rather than null, which getSlotId then turns into
     * "".
     */
    public List<String> getDefaultSlotId(AdCode adCode, ZxAdSlot slot, boolean isSso) {
        AdProvider provider = mAdProviders.get(adCode);
        if (provider != null) {
            return provider.getDefaultSlotIdList(slot, isSso);
        }
        return new ArrayList<>();
    }

    public String getSlotId(List<String> slotIdList) {
        return getSlotId(slotIdList, 0);
    }

    /**
     * The index wraps around the list: with 3 ids, index 4 gives 4 % 3 = 1, the second id. A null
     * or empty list gives "". A negative index stays negative under %, for example -1 % 3 = -1, so
     * get throws IndexOutOfBoundsException.
     */
    public String getSlotId(List<String> slotIdList, int index) {
        if (slotIdList == null || slotIdList.isEmpty()) {
            return "";
        } else {
            return slotIdList.get(index % slotIdList.size());
        }
    }

    /**
     * For SDK sources the ad type picks the map and adCode picks the entry, so an unregistered
     * code yields null. Any other source is served only for SPLASH, through the self splash
     * loader; every other case returns null.
     */
    public IAdLoader getAdLoader(SourceType sourceType, AdCode adCode, AdType type) {
        if (sourceType == SourceType.SDK) {
            switch (type) {
                case FEED:
                    return mFeedAdLoader.get(adCode);
                case SPLASH:
                    return mSplashAdLoader.get(adCode);
                case VIDEO:
                    return mRewardVideoAdLoader.get(adCode);
                case BANNER:
                    return mBannerAdLoader.get(adCode);
                case INTERACTION:
                    return mInteractionAdLoader.get(adCode);
                case FULLSCREEN_VIDEO:
                    return mFullScreenVideoAdLoader.get(adCode);
                case FLOAT:
                    return mFloatAdLoader.get(adCode);
                // Types with no case fall out of the switch to the final return null.
                default:
            }
        } else if (type == AdType.SPLASH) {
            return mZXSplashAdLoader;
        }
        return null;
    }

    public AdStats getStats() {
        return mStats;
    }

    public AdInteraction getAdInteraction() {
        return mAdInteraction;
    }

    /**
     * Reflects only registration through addAdProvider, not whether init has built loaders for
     * that code.
     */
    public boolean support(AdCode adCode) {
        return mAdProviders.containsKey(adCode);
    }
}
