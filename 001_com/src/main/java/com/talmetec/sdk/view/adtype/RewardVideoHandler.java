/*
 * Loads a rewarded video ad and relays its events to the client's RewardVideoAdListener.
 * handleResponse resolves the listener before adHandler starts loading, and the events then arrive
 * in onEvent as action strings.
 */
package com.talmetec.sdk.view.adtype;

import com.talmetec.sdk.client.AdError;
import com.talmetec.sdk.client.AdListeneable;
import com.talmetec.sdk.client.AdRequest;
import com.talmetec.sdk.client.video.RewardVideoAdListener;
import com.talmetec.sdk.common.runtime.event.ActionSet;
import com.talmetec.sdk.exception.AdSdkException;
import com.talmetec.sdk.service.AdEventActions;
import com.talmetec.sdk.service.ad.entity.AdResponse;
import com.talmetec.sdk.view.handler.AdHandler;

public class RewardVideoHandler extends BaseAdLoader {
    static final String TAG = "h";
    private RewardVideoAdListener rewardListener;

    public static boolean requestRewardVideo(AdRequest appRequest, AdListeneable listener) {
        return new RewardVideoHandler(appRequest).load(listener);
    }

    private RewardVideoHandler(AdRequest appRequest) {
        super(appRequest);
    }

    /**
     * Extends the base action set with the four video actions that onEvent checks for.
     */
    @Override
    protected ActionSet buildEventSet() {
        return AdEventActions.BASE.copy().add("video_reward")
                .add("video_completed")
                .add("video_loaded")
                .add("video_cached");
    }

    @Override
    public void handleResponse(AdHandler adHandler, AdResponse serverResponse, AdListeneable clientListener) throws AdSdkException {
        rewardListener = (RewardVideoAdListener) resolveListener(clientListener, RewardVideoAdListener.EMPTY);
        adHandler.handleAd(serverResponse, clientListener);
    }

    /**
     * Reports through the listener passed in, so it does not depend on rewardListener having been
     * set; a null listener is ignored.
     */
    @Override
    public void onError(AdRequest appRequest, AdError error, AdListeneable clientListener) {
        if ( null != clientListener ) {
            ((RewardVideoAdListener) clientListener).onAdError(error);
        }
    }

    /**
     * Maps each action to one listener call, with "video_reward" triggering onAdReward.
     * "video_loaded" and "video_cached" are accepted but produce no call, and other actions are
     * ignored.
     */
    @Override
    protected boolean onEvent(String action, AdResponse response, Object object) {
        if ( "error".equals(action) ) {
            rewardListener.onAdError((AdError) object);
        }else if( "dismiss".equals(action) ) {
            rewardListener.onAdDismissed();
        } else if( "click".equals(action) ) {
            rewardListener.onAdClicked();
        } else if( "show".equals(action) ) {
            rewardListener.onAdShow();
        } else if( "exposure".equals(action) ) {
            rewardListener.onAdExposure();
        } else if( "video_reward".equals(action) ) {
            rewardListener.onAdReward();
        } else if( "video_completed".equals(action) ) {
            rewardListener.onAdVideoCompleted();
        } else if( "video_loaded".equals(action) ) {
        } else if( "video_cached".equals(action) ) {
        }
        return true;

    }

    @Override
    protected boolean shouldSkipLoad() {
        return false;
    }

}
