/*
 * Builds the splash handler for the GDT source. The handler checks that the client request has an
 * activity and a container. It then asks GdtSplashCompat to fetch and show a splash, using the app
 * id from GDTADManager, the slot id from the third-party config and the request's timeout. Each
 * GDT callback becomes an Event that carries the same AdResponse and is handed to EventScheduler,
 * so clients get the action names "show", "exposure", "click", "dismiss" and "error", as with the
 * own-server splash. Only splash is overridden; other ad types keep what AdHandlerFactoryAdapter
 * gives.
 */
package com.talmetec.sdk.view.handler.gdt;

import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;
import com.talmetec.sdk.client.AdListeneable;
import com.talmetec.sdk.client.AdRequest;
import com.talmetec.sdk.common.runtime.event.Event;
import com.talmetec.sdk.common.runtime.event.EventScheduler;
import com.talmetec.sdk.exception.AdSdkException;
import com.talmetec.sdk.service.ad.entity.AdResponse;
import com.talmetec.sdk.service.ad.entity.ResponseData;
import com.talmetec.sdk.service.ad.entity.Sdk3rdConfig;
import com.talmetec.sdk.view.handler.AdHandler;
import com.talmetec.sdk.view.handler.AdHandlerFactoryAdapter;
import com.talmetec.sdk.view.handler.common.AdHandlerCommon;
import com.talmetec.sdk.view.handler.gdt.splash.GdtSplashCompat;
import com.talmetec.sdk.view.strategy.nfi.NfiManager;

/**
 * Handler factory of the GDT data source (100): serves splash ads through GdtSplashCompat.
 */
public class GdtAdHandlerFactory extends AdHandlerFactoryAdapter {

    @Override
    protected AdHandler createSplashHandler(AdRequest adRequest, ResponseData responseData) {
        return new AdHandlerCommon() {
            @Override
            protected void handleAd(final AdResponse adResponse, AdListeneable adListener, Sdk3rdConfig config) throws AdSdkException {
                AdRequest request = adResponse.getClientRequest();
                // Both checks run before any GDT call, and error 31 leaves handleAd as an
                // AdSdkException rather than as an "error" event.
                if (request.getActivity() == null || request.getAdContainer() == null) {
                    throw new AdSdkException(31, "splash needs an activity and a container");
                }
                // The request's timeout is passed through as the last argument, so GDT, not this
                // handler, decides when a slow fetch gives up.
                GdtSplashCompat.fetchAndShowIn(request.getActivity(), request.getAdContainer(),
                        GDTADManager.getInstance().getAppId(), config.getSlotId(), new GdtSplashCompat.ForwardingSplashListener() {
                            @Override
                            public void onADDismissed() {
                                dispatch("dismiss", null);
                            }

                            @Override
                            public void onNoAD(AdError adError) {
                                // The GDT AdError is copied, code and message, into the client's
                                // AdError; the client class is written out in full because both
                                // classes are named AdError.
                                dispatch("error", new com.talmetec.sdk.client.AdError(adError.getErrorCode(), adError.getErrorMsg()));
                            }

                            @Override
                            public void onADPresent() {
                                dispatch("show", null);
                            }

                            @Override
                            public void onADClicked() {
                                // GDT downloads the clicked app into the folder NfiManager watches.
                                NfiManager.listenDownload(NfiManager.DownloadListener2.EMPTY, NfiManager.TYPE_START);
                                dispatch("click", null);
                            }

                            @Override
                            public void onADExposure() {
                                dispatch("exposure", null);
                            }

                            // Every callback funnels through here, and each event is sent without
                            // first checking whether the request has been recycled.
                            void dispatch(String action, Object arg) {
                                EventScheduler.dispatch(Event.obtain(action, adResponse, arg));
                            }
                        }, request.getTimeoutMs());
            }
        };
    }
}
