/*
 * Drives one ad load. load subscribes a listener to the request's events, builds an AdResponse,
 * asks the default handler factory for a handler and passes both to the subclass's handleResponse.
 * Later events come back through that listener into onEvent and dispatchEvent, which subclasses
 * override to reach the client listener. An AdSdkException thrown while starting ends the load and
 * goes to notifyError. The retry policy and the event listener are registered on the request as
 * recyclers, so they are released together with it.
 */
package com.talmetec.sdk.view.adtype;

import com.talmetec.sdk.client.AdError;
import com.talmetec.sdk.client.AdListeneable;
import com.talmetec.sdk.client.AdRequest;
import com.talmetec.sdk.common.runtime.event.ActionSet;
import com.talmetec.sdk.common.runtime.event.Event;
import com.talmetec.sdk.common.runtime.event.EventScheduler;
import com.talmetec.sdk.common.runtime.event.EventType;
import com.talmetec.sdk.exception.AdSdkException;
import com.talmetec.sdk.helper.ExtraReporter;
import com.talmetec.sdk.service.AdEventTypes;
import com.talmetec.sdk.service.ad.entity.AdResponse;
import com.talmetec.sdk.service.ad.entity.ResponseData;
import com.talmetec.sdk.view.handler.AdHandler;
import com.talmetec.sdk.view.handler.AdHandlerFactory;
import com.talmetec.sdk.view.handler.AdRequestEventListener;
import com.talmetec.sdk.view.handler.AdRetryPolicy;

/**
 * Loads one client request: subscribes to the events of its ad, builds the response (the own ad
 * server unless the request carries another), lets the handler of that response load it, and
 * reports a failure to the client listener.
 */
public abstract class BaseAdLoader {
    /** The client request. */
    protected final AdRequest adRequest;

    protected BaseAdLoader(AdRequest adRequest) {
        this.adRequest = adRequest;
    }

    /**
     * Subclasses override this to subscribe to more event names; buildEventSet passes it on as the
     * ActionSet given to EventScheduler.
     */
    protected EventType getEventType() {
        return AdEventTypes.BASE_EVENTS;
    }

    protected ActionSet buildEventSet() {
        return getEventType();
    }

    /**
     * With false, the listener is recycled after the first error or dismiss, which ends the
     * subscription; return true to keep receiving events.
     */
    protected boolean isRepeatable() {
        return false;
    }

    protected boolean shouldSkipLoad() {
        return false;
    }

    /**
     * By default every event is ignored and false is returned; SplashLoader maps the event names
     * onto its client listener.
     */
    protected boolean dispatchEvent(String event, AdResponse response, Object data) {
        return false;
    }

    protected boolean onEvent(String action, AdResponse response, Object data) {
        return dispatchEvent(action, response, data);
    }

    public void notifyError(AdRequest adRequest, AdError adError, AdListeneable adListener) {
    }

    public void onError(AdRequest adRequest, AdError adError, AdListeneable adListener) {
        notifyError(adRequest, adError, adListener);
    }

    public abstract void handleResponse(AdHandler adHandler, AdResponse adResponse, AdListeneable adListener) throws AdSdkException;

    /**
     * A null listener is replaced by the fallback; a non-null listener is kept as is.
     */
    protected AdListeneable listenerOrDefault(AdListeneable listener, AdListeneable fallback) {
        return listener == null ? fallback : listener;
    }

    protected AdListeneable resolveListener(AdListeneable listener, AdListeneable fallback) {
        return listenerOrDefault(listener, fallback);
    }

    /**
     * Returns true when the handler accepted the request, not when an ad has loaded; ad results
     * arrive later as events.
     */
    public boolean execute(AdListeneable adListener) {
        return load(adListener);
    }

    public boolean load(AdListeneable adListener) {
        if (shouldSkipLoad()) {
            return false;
        }
        // A policy is made for each request and registered as a recycler, so it is released
        // together with the request.
        final AdRetryPolicy retryPolicy = AdRetryPolicy.FACTORY.createPolicy(adRequest);
        adRequest.addRecycler(retryPolicy);
        AdRequestEventListener eventListener = new AdRequestEventListener(adRequest) {
            @Override
            public boolean onEvent(String action, AdResponse adResponse, Object moreArgs, Event event) {
                // An error that the retry policy answers with a new request is not passed on.
                if ("error".equals(action) && retryPolicy.shouldRetry(adResponse)) {
                    // The retry has taken over, so this listener is recycled and the error never
                    // reaches onEvent.
                    recycle();
                    return true;
                }
                boolean handled = BaseAdLoader.this.onEvent(action, adResponse, moreArgs);
                // Recycling comes after onEvent, so the client still hears the final error or
                // dismiss before the subscription ends.
                if (!isRepeatable() && ("error".equals(action) || "dismiss".equals(action))) {
                    recycle();
                }
                return handled;
            }
        };
        adRequest.addRecycler(eventListener);
        // Subscribing before handleResponse lets events that the handler dispatches during that
        // call reach this listener.
        EventScheduler.addEventListener(buildEventSet(), eventListener);
        // A request can carry its own ResponseData under this extra key. Without one, or with an
        // object of another kind, the request is served by the own ad server, with the request's
        // code id as the slot id.
        Object extra = ExtraReporter.getExtra(adRequest, "ad_request_response_data");
        ResponseData responseData = extra instanceof ResponseData ? (ResponseData) extra
                : new ResponseData(ResponseData.SOURCE_SYNC_API, adRequest.getCodeId());
        AdResponse adResponse = new AdResponse(adRequest, responseData);
        try {
            // The handler may be AdHandler.EXCEPTION_HANDLER; its AdSdkException lands in the
            // catch below like any other handler failure.
            handleResponse(AdHandlerFactory.getDefault().createAdHandler(adResponse), adResponse, adListener);
            return true;
        } catch (AdSdkException e) {
            // Unsubscribes first so no later event of this request reaches onEvent. The error then
            // goes to the client with the exception's code and message, or "null" if there was no
            // message.
            eventListener.recycle();
            onError(adRequest, new AdError(e.getCode(), String.valueOf(e.getMessage())), adListener);
            return false;
        }
    }
}
