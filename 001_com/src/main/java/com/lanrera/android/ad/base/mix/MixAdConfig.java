/*
 * Groups one config per ad kind (feed, splash, interaction and float) under a single config typed
 * MIX, so one request can carry settings for several formats. Each slot is a plain reference with
 * no default, so a getter returns null until its setter has been called; callers must check before
 * use. The nested configs keep their own types, while this object reports MIX from a final
 * getType.
 */
package com.lanrera.android.ad.base.mix;

import android.support.annotation.Keep;

import com.lanrera.android.ad.base.BaseAdConfig;
import com.lanrera.android.ad.base.config.AdType;
import com.lanrera.android.ad.base.feed.FeedAdConfig;
import com.lanrera.android.ad.base.floatad.FloatAdConfig;
import com.lanrera.android.ad.base.interaction.InteractionAdConfig;
import com.lanrera.android.ad.base.splash.SplashAdConfig;

@Keep
public class MixAdConfig extends BaseAdConfig {

    /**
     * The same instance passed to the setter is kept, so later changes to it show through here.
     */
    private FeedAdConfig mFeedAdConfig;
    private SplashAdConfig mSplashAdConfig;
    private InteractionAdConfig mInteractionAdConfig;
    private FloatAdConfig mFloatAdConfig;

    public FeedAdConfig getFeedAdConfig() {
        return mFeedAdConfig;
    }

    public void setFeedAdConfig(FeedAdConfig feedAdConfig) {
        mFeedAdConfig = feedAdConfig;
    }

    public void setSplashAdConfig(SplashAdConfig splashAdConfig) {
        mSplashAdConfig = splashAdConfig;
    }

    public InteractionAdConfig getInteractionAdConfig() {
        return mInteractionAdConfig;
    }

    public SplashAdConfig getSplashAdConfig() {
        return mSplashAdConfig;
    }

    public void setInteractionAdConfig(InteractionAdConfig interactionAdConfig) {
        mInteractionAdConfig = interactionAdConfig;
    }

    public FloatAdConfig getFloatAdConfig() {
        return mFloatAdConfig;
    }

    public void setFloatAdConfig(FloatAdConfig floatAdConfig) {
        mFloatAdConfig = floatAdConfig;
    }

    @Override
    public final AdType getType() {
        return AdType.MIX;
    }
}
