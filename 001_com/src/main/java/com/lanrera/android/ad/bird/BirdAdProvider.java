/*
 * Initializes the ad SDK agent for this provider using the app id and key from the inherited
 * config, and reports BIRD as its default ad code. Of the loader hooks, only the feed one creates
 * anything, a BirdFeedAdFactory stored in the inherited feedProvider field.
 */
package com.lanrera.android.ad.bird;

import android.app.Application;
import android.support.annotation.NonNull;

import com.welnonia.angel.SdkAgent;
import com.lanrera.android.ad.base.BaseAdProvider;
import com.lanrera.android.ad.base.config.AdCode;
import com.lanrera.android.ad.bird.feed.BirdFeedAdFactory;

/**
 * Sets up the SdkAgent with the app id and key from its AdSlotConfig.
 */
public class BirdAdProvider extends BaseAdProvider {
    @Override
    public void init(Application context, boolean debug) {

        // The debug flag is not passed on; only the application context and the two config strings
        // reach the agent.
        SdkAgent.getInstance(context)
                .init(context,
                        config.getAppId(),
                        config.getAppKey());
    }

    @NonNull
    @Override
    public AdCode getDefaultAdCode() {
        return AdCode.BIRD;
    }

    @Override
    public void initFeedAdLoader() {
        // A new factory replaces any earlier one each time this runs.
        feedProvider = new BirdFeedAdFactory();
    }

    @Override
    public void initSplashAdLoader() {

    }

    @Override
    public void initRewardVideoAdLoader() {

    }

    @Override
    public void initBannerAdLoader() {

    }

    @Override
    public void initInteractionAdLoader() {

    }
}
