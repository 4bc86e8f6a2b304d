/*
 * Loads splash ads through BaseAdLoader and turns its events into calls on the client's
 * SplashAdListener.
 */
package com.talmetec.sdk.view.adtype;

import com.talmetec.sdk.client.AdError;
import com.talmetec.sdk.client.AdListeneable;
import com.talmetec.sdk.client.AdRequest;
import com.talmetec.sdk.client.splash.SplashAdListener;
import com.talmetec.sdk.exception.AdSdkException;
import com.talmetec.sdk.service.ad.entity.AdResponse;
import com.talmetec.sdk.view.handler.AdHandler;

/**
 * Forwards splash events to the client listener.
 */
public class SplashLoader extends BaseAdLoader {
    private SplashAdListener listener;

    private SplashLoader(AdRequest adRequest) {
        super(adRequest);
    }

    public static boolean load(AdRequest adRequest, AdListeneable adListener) {
        return new SplashLoader(adRequest).execute(adListener);
    }

    @Override
    public void handleResponse(AdHandler adHandler, AdResponse adResponse, AdListeneable adListener) throws AdSdkException {
        // The listener is stored before handleAd, so dispatchEvent already has it if the handler
        // raises events during this call. A listener of another type fails here with
        // ClassCastException.
        this.listener = (SplashAdListener) adListener;
        adHandler.handleAd(adResponse, adListener);
    }

    @Override
    public void notifyError(AdRequest adRequest, AdError adError, AdListeneable adListener) {
        // An error at load time is dropped when there is no client listener.
        if (adListener != null) {
            ((SplashAdListener) adListener).onAdError(adError);
        }
    }

    @Override
    protected boolean dispatchEvent(String event, AdResponse response, Object data) {
        // Error events carry the AdError as their data. True is returned for every event name,
        // including names that have no branch here, such as video events.
        if ("error".equals(event)) {
            listener.onAdError((AdError) data);
        } else if ("click".equals(event)) {
            listener.onAdClicked();
        } else if ("dismiss".equals(event)) {
            listener.onAdDismissed();
        } else if ("exposure".equals(event)) {
            listener.onAdExposure();
        } else if ("show".equals(event)) {
            listener.onAdShow();
        }
        return true;
    }
}
