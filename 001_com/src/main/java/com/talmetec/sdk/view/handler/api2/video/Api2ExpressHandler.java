/*
 * Loads a reward video from the own ad server for the client's activity and code id, and turns
 * each video callback into an SDK event carrying this AdResponse. handleAd only starts the load
 * and registers the callback; outcomes reach the loader only as dispatched events.
 */
package com.talmetec.sdk.view.handler.api2.video;

import com.talmetec.api2.model.AdError2;
import com.talmetec.api2.request.ApiRequest;
import com.talmetec.api2.rewardvideo.RewardVideoCallback;
import com.talmetec.sdk.client.AdError;
import com.talmetec.sdk.client.AdListeneable;
import com.talmetec.sdk.client.AdRequest;
import com.talmetec.sdk.common.runtime.event.Event;
import com.talmetec.sdk.common.runtime.event.EventScheduler;
import com.talmetec.sdk.exception.AdSdkException;
import com.talmetec.sdk.service.ad.entity.AdResponse;
import com.talmetec.sdk.service.ad.entity.Sdk3rdConfig;
import com.talmetec.sdk.view.handler.common.AdHandlerCommon;

/**
 * Loads a reward video from the own ad server, plays it and raises its events.
 */
public class Api2ExpressHandler extends AdHandlerCommon {

    @Override
    protected void handleAd(final AdResponse adResponse, AdListeneable adListener, Sdk3rdConfig config) throws AdSdkException {
        AdRequest client = adResponse.getClientRequest();
        // Without an activity the request cannot be built, so this throws with code 31, which
        // BaseAdLoader reports to the client as a load error.
        if (client.getActivity() == null) {
            throw new AdSdkException(31, "reward video needs an activity");
        }
        // Only the activity and code id go into the request; the config that AdHandlerCommon picks
        // is not used here.
        ApiRequest request = new ApiRequest.ApiRequestBuilder(client.getActivity())
                .setCodeId(client.getCodeId())
                .build();
        request.loadRewardVideo(new RewardVideoCallback() {
            @Override
            public void onAdShow() {
                dispatch("show", null);
            }

            @Override
            public void onAdExposure() {
                dispatch("exposure", null);
            }

            @Override
            public void onAdClick() {
                dispatch("click", null);
            }

            @Override
            public void onVideoCompleted() {
                // Unlike the other names here, "video_completed" and "video_reward" are not part
                // of AdEventTypes.BASE_EVENTS.
                dispatch("video_completed", null);
            }

            @Override
            public void onReward() {
                dispatch("video_reward", null);
            }

            @Override
            public void onAdDismissed() {
                dispatch("dismiss", null);
            }

            @Override
            public void onError(AdError2 error) {
                // The ad library's error becomes an AdError with the same code and message, which
                // is the data loaders such as SplashLoader cast for "error". As an "error" event,
                // it is also offered to the request's retry policy first.
                dispatch("error", new AdError(error.getCode(), error.getMessage()));
            }

            // Every callback goes through here, so each event carries this AdResponse and belongs
            // to its request.
            void dispatch(String action, Object arg) {
                EventScheduler.dispatch(Event.obtain(action, adResponse, arg));
            }
        });
    }
}
