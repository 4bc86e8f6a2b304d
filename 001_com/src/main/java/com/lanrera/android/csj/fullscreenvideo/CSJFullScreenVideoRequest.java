/*
 * Adapts the ad SDK's full-screen video load and interaction callbacks to the app's
 * ZXFullScreenVideoAdListenerWrapper. The constructor stamps the request time and reports the
 * request. A successful load wraps the SDK ad, registers this object for its playback events and
 * reports success, and later events are forwarded as they arrive. Each callback checks the
 * listener first, so after release every callback is ignored.
 */
package com.lanrera.android.csj.fullscreenvideo;

import android.support.annotation.Keep;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.lanrera.android.ad.base.AdListenerWrapper;
import com.lanrera.android.ad.base.AdRequest;
import com.lanrera.android.ad.base.fullscreenvideo.FullScreenVideoAdConfig;
import com.lanrera.android.ad.base.fullscreenvideo.ZXFullScreenVideoAdListenerWrapper;

@Keep
public class CSJFullScreenVideoRequest implements
        TTAdNative.FullScreenVideoAdListener, TTFullScreenVideoAd.FullScreenVideoAdInteractionListener, AdRequest {
    private CSJFullScreenVideoAd ad;
    private ZXFullScreenVideoAdListenerWrapper listener;

    public CSJFullScreenVideoRequest(FullScreenVideoAdConfig config) {
        // The configured listener must be a ZXFullScreenVideoAdListenerWrapper or null; any other
        // type throws ClassCastException here.
        listener = (ZXFullScreenVideoAdListenerWrapper) config.getListener();
        if (listener != null) {
            listener.getEventBean().adMaterialType = "video";
            listener.getEventBean().adSdkRequestTime = System.currentTimeMillis();
            listener.onAdRequest();
        }
    }

    @Override
    public void onError(int code, String s) {
        if (listener == null) {
            return;
        }

        listener.getEventBean().adSdkResponseTime = System.currentTimeMillis();
        listener.onAdRequestError(code, s, this);
    }

    @Override
    public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
        if (listener == null) {
            return;
        }
        // Registering before wrapping means show, click, close and video events from this ad come
        // back to this request.
        ad.setFullScreenVideoAdInteractionListener(this);
        this.ad = new CSJFullScreenVideoAd(ad);

        listener.getEventBean().adSdkResponseTime = System.currentTimeMillis();
        // One load callback delivers one ad, so the success count is fixed at 1; success is
        // reported before the video is handed over.
        listener.getEventBean().mRequestSuccessAdCount = 1;
        listener.onAdRequestSuccess(this);
        listener.onVideoLoad(this.ad);
    }

    @Override
    public void onFullScreenVideoCached() {
        // ad is set only on load, so a cache event before load or after release is dropped.
        if (listener != null && ad != null) {
            listener.onVideoAdCached(ad);
        }
    }

    @Override
    public void onAdShow() {
        if (listener == null) {
            return;
        }
        listener.onAdExposed();
        AdListenerWrapper.handleAdLocalExposed(listener);
    }

    @Override
    public void onAdVideoBarClick() {
        if (listener == null) {
            return;
        }
        listener.onAdClicked();
    }

    @Override
    public void onAdClose() {
        if (listener == null) {
            return;
        }
        listener.onVideoAdClose();
    }

    @Override
    public void onVideoComplete() {
        if (listener == null) {
            return;
        }
        listener.onVideoComplete();
    }

    @Override
    public void onSkippedVideo() {
        if (listener == null) {
            return;
        }
        listener.onVideoSkipped();
    }

    @Override
    public void release() {
        listener = null;
        ad = null;
    }

    /**
     * Pause, resume and theme changes are ignored here.
     */
    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void setTheme(boolean isNightMode) {

    }
}
