/*
 * Loads a banner ad for one request through the base loader's execute step, then routes event
 * names from the ad handler to a banner listener. handleResponse stores that listener, so it must
 * run before dispatchEvent, since every matched event calls the stored field.
 */
package com.talmetec.sdk.view.adtype;

import com.talmetec.sdk.client.AdError;
import com.talmetec.sdk.client.AdListeneable;
import com.talmetec.sdk.client.AdRequest;
import com.talmetec.sdk.client.banner.BannerAdListener;
import com.talmetec.sdk.common.runtime.event.EventType;
import com.talmetec.sdk.exception.AdSdkException;
import com.talmetec.sdk.service.AdEventTypes;
import com.talmetec.sdk.service.ad.entity.AdResponse;
import com.talmetec.sdk.view.handler.AdHandler;

public class BannerAdLoader extends BaseAdLoader {

    static final String TYPE = "b";
    private BannerAdListener listener;

    private BannerAdLoader(AdRequest adRequest) {
        super(adRequest);
    }

    @Override
    protected EventType getEventType() {
        return AdEventTypes.BASE_EVENTS;
    }

    public static boolean load(AdRequest adRequest, AdListeneable adListener) {
        // Each call builds a new loader, so the stored listener is never shared between requests.
        return new BannerAdLoader(adRequest).execute(adListener);
    }

    @Override
    public void handleResponse(AdHandler adHandler, AdResponse adResponse, AdListeneable adListener) throws AdSdkException {
        // falls back to the empty listener when none was given
        this.listener = (BannerAdListener) listenerOrDefault(adListener, BannerAdListener.EMPTY);
        // The handler gets the listener exactly as the caller passed it, which may be null; only
        // the stored field holds the fallback.
        adHandler.handleAd(adResponse, adListener);
    }

    @Override
    public void notifyError(final AdRequest adRequest, final AdError adError, final AdListeneable adListener) {
        // With a null listener nobody hears of the error; a non-null one must be a
        // BannerAdListener or the cast throws.
        if (adListener != null) {
            ((BannerAdListener) adListener).onAdError(adError);
        }
    }

    @Override
    protected boolean isRepeatable() {
        return false;
    }

    @Override
    protected boolean dispatchEvent(String event, AdResponse response, Object data) {
        // Names are matched exactly; an unmatched name such as "loaded" calls nothing and still
        // returns true.
        if ("error".equals(event)) {
            this.listener.onAdError((AdError) data);
        } else if ("click".equals(event)) {
            this.listener.onAdClicked();
        } else if ("dismiss".equals(event)) {
            this.listener.onAdDismissed();
        } else if ("exposure".equals(event)) {
            this.listener.onAdExposure();
        } else if ("show".equals(event)) {
            this.listener.onAdShow();
        }
        return true;
    }
}
