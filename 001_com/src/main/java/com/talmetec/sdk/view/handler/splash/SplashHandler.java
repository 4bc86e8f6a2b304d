/*
 * Shows a splash from the own ad server. handleAd checks the client request for an activity and a
 * container, then builds an ApiRequest from its code id, timeout and container. It loads the
 * splash with a SplashRequest callback whose events become Events carrying the AdResponse,
 * dispatched through EventScheduler. Permission to expose or click is asked of InstallGuard, which
 * refuses both once the client request is recycled.
 */
package com.talmetec.sdk.view.handler.splash;

import com.talmetec.api2.click.SplashRequest;
import com.talmetec.api2.model.AdError2;
import com.talmetec.api2.request.ApiRequest;
import com.talmetec.sdk.client.AdError;
import com.talmetec.sdk.client.AdListeneable;
import com.talmetec.sdk.client.AdRequest;
import com.talmetec.sdk.common.runtime.event.Event;
import com.talmetec.sdk.common.runtime.event.EventScheduler;
import com.talmetec.sdk.exception.AdSdkException;
import com.talmetec.sdk.service.ad.entity.AdResponse;
import com.talmetec.sdk.service.ad.entity.Sdk3rdConfig;
import com.talmetec.sdk.view.handler.common.AdHandlerCommon;
import com.talmetec.sdk.view.strategy.InstallGuard;

/**
 * Loads a splash ad from the own ad server into the request's container and raises its events.
 */
public class SplashHandler extends AdHandlerCommon {

    @Override
    protected void handleAd(final AdResponse adResponse, AdListeneable adListener, Sdk3rdConfig config) throws AdSdkException {
        AdRequest client = adResponse.getClientRequest();
        // Error 31 is thrown before any ApiRequest is built, so nothing is loaded for a request
        // without somewhere to show it.
        if (client.getActivity() == null || client.getAdContainer() == null) {
            throw new AdSdkException(31, "splash needs an activity and a container");
        }
        ApiRequest request = new ApiRequest.ApiRequestBuilder(client.getActivity())
                .setCodeId(client.getCodeId())
                .setTimeoutMs(client.getTimeoutMs())
                .setAdContainer(client.getAdContainer())
                .build();
        request.loadSplash(new SplashRequest() {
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
            public void onAdDismissed() {
                dispatch("dismiss", null);
            }

            @Override
            public void onError(AdError2 error) {
                // The server-side AdError2 is copied, code and message, into the client's AdError
                // before it goes out as the "error" event.
                dispatch("error", new AdError(error.getCode(), error.getMessage()));
            }

            @Override
            public boolean isExposeAllowed() {
                // A new InstallGuard is made on every call; it reads the request's recycled flag
                // at that moment, so the answer changes as soon as the request is recycled.
                return new InstallGuard(adResponse).allowExpose();
            }

            @Override
            public boolean isClickAllowed() {
                return new InstallGuard(adResponse).allowClick();
            }

            void dispatch(String action, Object arg) {
                // Once recycled, late callbacks from the splash are dropped rather than raising
                // events for a response the client has let go.
                if (!isRecycled()) {
                    EventScheduler.dispatch(Event.obtain(action, adResponse, arg));
                }
            }
        });
    }
}
