/*
 * Process-wide singleton through which the code that starts an ad screen passes that screen its
 * callbacks, keyed by request id, plus the last ad data set. Web view and reward video callbacks
 * live in separate concurrent maps, and unregister removes an id from both.
 */
package com.talmetec.api2.common;

import com.talmetec.api2.model.AdData;
import com.talmetec.api2.rewardvideo.RewardVideoCallback;
import com.talmetec.api2.view.ApiWebViewActivity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands ad data and callbacks, by request id, to the screens an ad opens.
 */
public class AdManager {
    private static final AdManager INSTANCE = new AdManager();
    /**
     * ConcurrentHashMap rejects null keys and values, so registering with a null id or a null
     * callback throws NullPointerException.
     */
    private final Map<String, ApiWebViewActivity.WebViewCallback> webViewCallbacks = new ConcurrentHashMap<>();
    private final Map<String, RewardVideoCallback> rewardVideoCallbacks = new ConcurrentHashMap<>();
    /**
     * Holds a single AdData; each setAdData replaces the last, whatever request it came from.
     */
    private AdData adData;

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public void register(String requestId, ApiWebViewActivity.WebViewCallback callback) {
        webViewCallbacks.put(requestId, callback);
    }

    public void unregister(String requestId) {
        webViewCallbacks.remove(requestId);
        rewardVideoCallbacks.remove(requestId);
    }

    public ApiWebViewActivity.WebViewCallback getWebViewCallback(String requestId) {
        // A null id returns null here instead of letting the map throw.
        return requestId == null ? null : webViewCallbacks.get(requestId);
    }

    public void setAdData(AdData adData) {
        this.adData = adData;
    }

    public AdData getAdData() {
        return adData;
    }

    public void setRewardVideoCallback(String requestId, RewardVideoCallback callback) {
        rewardVideoCallbacks.put(requestId, callback);
    }

    public RewardVideoCallback getRewardVideoCallback(String requestId) {
        return requestId == null ? null : rewardVideoCallbacks.get(requestId);
    }
}
