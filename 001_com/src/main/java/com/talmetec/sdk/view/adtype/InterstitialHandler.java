/*
 * Loads an interstitial ad and relays each ad event to the client's InterstitialAdListener. The
 * listener is resolved in handleResponse before adHandler starts loading, and events then arrive
 * through onEvent as action strings.
 */
package com.talmetec.sdk.view.adtype;

import com.talmetec.sdk.client.AdError;
import com.talmetec.sdk.client.AdListeneable;
import com.talmetec.sdk.client.AdRequest;
import com.talmetec.sdk.client.interstitial.InterstitialAdListener;
import com.talmetec.sdk.common.runtime.event.ActionSet;
import com.talmetec.sdk.exception.AdSdkException;
import com.talmetec.sdk.service.ad.entity.AdResponse;
import com.talmetec.sdk.view.handler.AdHandler;

public class InterstitialHandler extends BaseAdLoader {
    static final String TAG = "f";
    private InterstitialAdListener adListener;
    private InterstitialHandler(AdRequest appRequest) {
        super(appRequest);
    }

    /**
     * Maps each action string to one listener call; unmatched actions, including "request", are
     * ignored. Relies on handleResponse having set adListener first.
     */
    @Override
    protected boolean onEvent(String action, AdResponse response, Object object) {
        if ("error".equals(action)) {
            adListener.onAdError((AdError) object);
        } else if ("click".equals(action)) {
            adListener.onAdClicked();
        } else if ("dismiss".equals(action)) {
            adListener.onAdDismissed();
        } else if ("exposure".equals(action)) {
            adListener.onAdExposure();
        } else if ("show".equals(action)) {
            adListener.onAdShow();
        } else if ("video_completed".equals(action)) {
            adListener.onAdVideoComplete();
        } else if ("video_play".equals(action)) {
            adListener.onAdVideoPlay();
        }
        return false;
    }

    public static boolean requestInterstitial(AdRequest appRequest, AdListeneable listener) {
        return new InterstitialHandler(appRequest).load(listener);
    }

    /**
     * Subscribes to "request" plus the seven actions that onEvent forwards.
     */
    @Override
    protected ActionSet buildEventSet() {
        return ActionSet.create()
                .add("request")
                .add("click")
                .add("error")
                .add("show")
                .add("exposure")
                .add("dismiss")
                .add("video_play")
                .add("video_completed");
    }

    @Override
    protected boolean shouldSkipLoad() {
        return false;
    }

    @Override
    public void handleResponse(AdHandler adHandler, AdResponse serverResponse, AdListeneable clientListener) throws AdSdkException {
        adListener = (InterstitialAdListener) resolveListener(clientListener, InterstitialAdListener.EMPTY);
        adHandler.handleAd(serverResponse, clientListener);
    }

    /**
     * Uses the listener passed in rather than the stored field, so it works even when adListener
     * has not been set; a null listener is ignored.
     */
    @Override
    public void onError(AdRequest appRequest, AdError error, AdListeneable clientListener) {
        if ( null != clientListener ) {
            ((InterstitialAdListener) clientListener).onAdError(error);
        }
    }
}
