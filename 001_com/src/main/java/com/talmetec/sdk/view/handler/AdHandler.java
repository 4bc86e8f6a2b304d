package com.talmetec.sdk.view.handler;

import com.talmetec.sdk.client.AdListeneable;
import com.talmetec.sdk.exception.AdSdkException;
import com.talmetec.sdk.service.ad.entity.AdResponse;

/**
 * Loads and shows the ad of one response.
 */
public interface AdHandler {
    /**
     * For requests no factory can serve: fails with an exception.
     */
    AdHandler EXCEPTION_HANDLER = new AdHandler() {
        @Override
        public void handleAd(AdResponse adResponse, AdListeneable listener) throws AdSdkException {
            throw new AdSdkException(30, "no ad handler for " + adResponse.getClientRequest());
        }
    };

    void handleAd(AdResponse adResponse, AdListeneable listener) throws AdSdkException;
}
