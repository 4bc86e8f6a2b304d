/*
 * Common base for ad providers. It keeps the slot config and one loader per ad format in protected
 * fields, which subclasses assign. AdManager2.init calls the provider's init*AdLoader methods and
 * then reads these fields back through the getters, so a getter returns null for any format a
 * subclass never set. Slot ids are resolved through the config passed to setAdSlotConfig.
 */
package com.lanrera.android.ad.base;

import com.lanrera.android.ad.base.banner.BannerAdFactory;
import com.lanrera.android.ad.base.feed.FeedAdFactory;
import com.lanrera.android.ad.base.d.InteractionAdFactory;
import com.lanrera.android.ad.base.reward.RewardVideoLoader;
import com.lanrera.android.ad.base.splash.SplashLoader;
import com.lanrera.android.log.Logger2;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAdProvider implements AdManager {

    protected SplashLoader splashProvider;
    protected FeedAdFactory feedProvider;
    protected RewardVideoLoader rewardProvider;
    protected BannerAdFactory bannerProvider;
    protected AdSlotConfig config;
    protected InteractionAdFactory nativeProvider;


    @Override
    public void setAdSlotConfig(AdSlotConfig config) {
        Logger2.debug("ZxAdLogger", "BaseAdProvider---setConfig() called with: config = [" + config + "]");
        this.config = config;
    }

    @Override
    public List<String> getSlotIds(ZxAdSlot key, boolean required) {
        // With no config set yet, a new empty list is returned rather than null.
        if (null != config) {
            return config.getSlotIds(key, required);
        }
        return new ArrayList<>();
    }

    @Override
    public SplashLoader getSplashLoader() {
        return splashProvider;
    }

    @Override
    public FeedAdFactory getFeedLoader() {
        return feedProvider;
    }

    @Override
    public RewardVideoLoader getVideoLoader() {
        return rewardProvider;
    }

    @Override
    public BannerAdFactory getBannerLoader() {
        return bannerProvider;
    }

    @Override
    public InteractionAdFactory getInteractionLoader() {
        return nativeProvider;
    }
}
