/*
 * Loads a feed-list ad for one request through the base loader's execute step and routes handler
 * events to a feed-list listener, passing each event's data on through a cast. Its event type
 * joins the base events with the feed-list events. handleResponse must store the listener before
 * dispatchEvent runs, because each matched event calls that stored field.
 */
package com.talmetec.sdk.view.adtype;

import com.talmetec.sdk.client.AdError;
import com.talmetec.sdk.client.AdListeneable;
import com.talmetec.sdk.client.AdRequest;
import com.talmetec.sdk.client.feedlist.AdView;
import com.talmetec.sdk.client.feedlist.FeedListAdListener;
import com.talmetec.sdk.common.runtime.event.EventType;
import com.talmetec.sdk.exception.AdSdkException;
import com.talmetec.sdk.service.AdEventTypes;
import com.talmetec.sdk.service.ad.entity.AdResponse;
import com.talmetec.sdk.view.handler.AdHandler;

import java.util.List;

public class FeedAdLoader extends BaseAdLoader {

    static final String TYPE = "d";
    private FeedListAdListener listener;

    private FeedAdLoader(AdRequest adRequest) {
        super(adRequest);
    }

    @Override
    protected EventType getEventType() {
        return AdEventTypes.BASE_EVENTS.combine(AdEventTypes.FEED_LIST_EVENTS);
    }

    public static boolean load(AdRequest adRequest, AdListeneable adListener) {
        // Each call builds a new loader, so the stored listener is never shared between requests.
        return new FeedAdLoader(adRequest).execute(adListener);
    }

    @Override
    public void handleResponse(AdHandler adHandler, AdResponse adResponse, AdListeneable adListener) throws AdSdkException {
        // falls back to the empty listener when none was given
        this.listener = (FeedListAdListener) listenerOrDefault(adListener, FeedListAdListener.EMPTY);
        // The handler receives the caller's listener as given, possibly null; only the stored
        // field uses the fallback.
        adHandler.handleAd(adResponse, adListener);
    }

    @Override
    public void notifyError(final AdRequest adRequest, final AdError adError, final AdListeneable adListener) {
        // With a null listener the error goes unreported; a non-null one must be a
        // FeedListAdListener or the cast throws.
        if (adListener != null) {
            ((FeedListAdListener) adListener).onAdError(adError);
        }
    }

    @Override
    protected boolean isRepeatable() {
        return false;
    }

    @Override
    protected boolean dispatchEvent(String event, AdResponse response, Object data) {
        // The data's type depends on the event name: an AdError for "error", a List for "loaded",
        // and an AdView for every other matched name. Data of any other type throws
        // ClassCastException.
        if ("error".equals(event)) {
            this.listener.onAdError((AdError) data);
        } else if ("click".equals(event)) {
            this.listener.onAdClicked((AdView) data);
        } else if ("dismiss".equals(event)) {
            this.listener.onAdDismissed((AdView) data);
        } else if ("exposure".equals(event)) {
            this.listener.onADExposed((AdView) data);
        } else if ("loaded".equals(event)) {
            // The raw List cast checks no element type, so the listener gets whatever list the
            // handler sent.
            this.listener.onAdLoaded((List) data);
        } else if ("render_fail".equals(event)) {
            this.listener.onAdRenderFail((AdView) data);
        } else if ("render_success".equals(event)) {
            this.listener.onAdRenderSuccess((AdView) data);
        }
        // Every name, matched or not, ends here with true.
        return true;
    }
}
