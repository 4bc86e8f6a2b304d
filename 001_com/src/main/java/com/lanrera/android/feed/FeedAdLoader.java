/*
 * Requests feed ads for one FeedAdSlot and turns each ad returned into a CsjFeedViewCreator. The
 * constructor starts the SDK load at once, with this object as the callback. onError and
 * onFeedAdLoad then report to the slot's FeedAdListenerWrapper. release() clears that listener, so
 * any later callbacks are ignored.
 */
package com.lanrera.android.feed;

import android.app.Activity;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.lanrera.android.ad.base.AdCallback;
import com.lanrera.android.ad.base.feed.FeedAdListenerWrapper;
import com.lanrera.android.ad.base.feed.FeedAdSlot;

import java.util.ArrayList;
import java.util.List;

public class FeedAdLoader implements TTAdNative.FeedAdListener, AdCallback {
    /**
     * This index is static, so every loader shares it and it is never reset: the first loader uses
     * key 0, the next key 1, and so on.
     */
    private static int slotIndex;//穿山甲自渲染广告slotId索引
    private final String scene;
    private FeedAdListenerWrapper listener;
    private boolean expressMode;
    private Activity activity;
    private FeedAdSlot adRequest;
    private List<CsjFeedViewCreator> adViews = new ArrayList<>();

    FeedAdLoader(FeedAdSlot adRequest) {
        String slotId = adRequest.getKeyAt(slotIndex);
        slotIndex++;
        // The ad count comes from adRequest.getDelay(), which is also reported to the listener as
        // the request count.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(slotId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(640, 320)
                .setAdCount(adRequest.getDelay())
                .build();
        // The load starts before the fields below are assigned; both callbacks check listener for
        // null before using it.
        TTAdSdk.getAdManager().createAdNative(adRequest.getActivity()).loadFeedAd(adSlot, this);
        listener = (FeedAdListenerWrapper) adRequest.getListener();
        listener.setAdSlotId(slotId);
        activity = adRequest.getActivity();
        expressMode = adRequest.isClosed();
        scene = adRequest.getTitle();
        this.adRequest = adRequest;
        if (listener != null) {
            listener.setRequestCount(adRequest.getDelay());
            listener.onAdRequest();
        }
    }

    @Override
    public void onError(int code, String message) {
        if (listener == null) {
            return;
        }
        listener.onAdRequestError(code, message, this);
    }

    @Override
    public void onFeedAdLoad(List<TTFeedAd> adList) {
        if (listener == null) {
            return;
        }
        // Success is reported before the views are built, and then onAdViewCreated receives one
        // root view per ad.
        listener.setRequestSuccessCount(adList.size());
        listener.onAdRequestSuccess(this);
        List<View> adViews = buildViews(adList);
        listener.onAdViewCreated(adViews, this);
    }

    private List<View> buildViews(List<TTFeedAd> adList) {
        List<View> adViewList = new ArrayList<>();

        // Creators from any earlier load are released first, so only the newest batch is held.
        releaseViews();

        if ((null == adList) || adList.isEmpty()) {
            return adViewList;
        }

        for (TTFeedAd ad : adList) {
            CsjFeedViewCreator viewCreator = new CsjFeedViewCreator(activity, ad, listener, expressMode, scene, adRequest);
            adViewList.add(viewCreator.getRootView());
            adViews.add(viewCreator);
        }
        return adViewList;
    }

    private void releaseViews() {
        if (!adViews.isEmpty()) {
            for (CsjFeedViewCreator possibleAdView : adViews) {
                possibleAdView.release();

            }
            adViews.clear();
        }
    }

    @Override
    public void release() {
        // With the listener set to null, any later onError or onFeedAdLoad returns at once.
        listener = null;
        releaseViews();
        activity = null;
    }

    @Override
    public void setTheme(boolean go) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }
}
