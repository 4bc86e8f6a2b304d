/*
 * Common entry point for handlers. handleAd records the client request, registers the handler to
 * be recycled with it, creates an optional event handler and passes the first source config to the
 * subclass's three-argument handleAd.
 */
package com.talmetec.sdk.view.handler.common;

import com.talmetec.sdk.client.AdListeneable;
import com.talmetec.sdk.client.AdRequest;
import com.talmetec.sdk.common.lifecycle.LifecycleStrategyBase;
import com.talmetec.sdk.common.runtime.event.AdHandlerEvent;
import com.talmetec.sdk.exception.AdSdkException;
import com.talmetec.sdk.service.ad.entity.AdResponse;
import com.talmetec.sdk.service.ad.entity.Sdk3rdConfig;
import com.talmetec.sdk.view.handler.AdHandler;

/**
 * Base of the handlers: keeps the client request, picks the source config and is recycled with
 * the request.
 */
public abstract class AdHandlerCommon extends LifecycleStrategyBase implements AdHandler {
    protected AdRequest adRequest;
    protected AdHandlerEvent eventHandler;

    /**
     * Returns null by default; a subclass overrides it to get an AdHandlerEvent, such as one from
     * ServiceRegistry.
     */
    protected AdHandlerEvent createEventHandler() {
        return null;
    }

    @Override
    public void handleAd(AdResponse adResponse, AdListeneable adListener) throws AdSdkException {
        adRequest = adResponse.getClientRequest();
        // The handler is registered before the config is checked, so a handler whose load fails
        // below is still recycled with the request.
        adRequest.addRecycler(this);
        eventHandler = createEventHandler();
        // getValidConfigBeans throws AdSdkException when there is no config; the exception leaves
        // handleAd and reaches the loader's catch.
        handleAd(adResponse, adListener, adResponse.getResponseData().getValidConfigBeans());
    }

    protected abstract void handleAd(AdResponse adResponse, AdListeneable adListener, Sdk3rdConfig config) throws AdSdkException;
}
