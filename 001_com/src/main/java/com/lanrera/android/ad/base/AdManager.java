/*
 * Declares what an ad platform integration provides: setup with an application and an agreement
 * flag, and slot-id configuration. It also has separate initializers for splash, feed, reward
 * video, banner and interaction loaders, plus getters returning each of them.
 */
package com.lanrera.android.ad.base;

import android.app.Application;
import android.support.annotation.NonNull;

import com.lanrera.android.ad.base.banner.BannerAdFactory;
import com.lanrera.android.ad.base.feed.FeedAdFactory;
import com.lanrera.android.ad.base.config.AdCode;
import com.lanrera.android.ad.base.d.InteractionAdFactory;
import com.lanrera.android.ad.base.reward.RewardVideoLoader;
import com.lanrera.android.ad.base.splash.SplashLoader;

import java.util.List;

public interface AdManager {
    void setAdSlotConfig(AdSlotConfig config);

    void init(Application context, boolean isAgreed);

    void initSplashAdLoader();

    void initFeedAdLoader();

    void initRewardVideoAdLoader();

    void initBannerAdLoader();

    void initInteractionAdLoader();

    List<String> getSlotIds(ZxAdSlot slot, boolean isLandscape);

    /**
     * Annotated non-null, so implementations must return a code even when nothing else is
     * configured.
     */
    @NonNull
    AdCode getDefaultAdCode();

    SplashLoader getSplashLoader();

    FeedAdFactory getFeedLoader();

    RewardVideoLoader getVideoLoader();

    BannerAdFactory getBannerLoader();

    InteractionAdFactory getInteractionLoader();
}
