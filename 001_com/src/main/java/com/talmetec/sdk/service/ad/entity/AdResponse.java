/*
 * Pairs a client request with the ResponseData that decides how it is served, and carries a
 * feed-list count set after construction. Both references are fixed; only the count changes.
 */
package com.talmetec.sdk.service.ad.entity;

import com.talmetec.sdk.client.AdRequest;

/**
 * A client request together with how it is served.
 */
public class AdResponse {
    private final AdRequest clientRequest;
    private final ResponseData responseData;
    private int responseFeedlistCount;

    public AdResponse(AdRequest clientRequest, ResponseData responseData) {
        this.clientRequest = clientRequest;
        this.responseData = responseData;
    }

    public AdRequest getClientRequest() {
        return clientRequest;
    }

    public ResponseData getResponseData() {
        return responseData;
    }

    /**
     * Returns this so the count can be set in a chained call; until it is set, the count is 0.
     */
    public AdResponse setResponseFeedlistCount(int count) {
        responseFeedlistCount = count;
        return this;
    }

    public int getResponseFeedlistCount() {
        return responseFeedlistCount;
    }
}
