/*
 * Requests feed ads from the bird SDK for one slot and reports the request, its success or its
 * error to the slot's FeedAdListenerWrapper. Each loaded ad becomes a BirdFeedAdViewCreator, and
 * the root views of these creators are handed back to that listener. The constructor starts the
 * load, so a request is live as soon as it is built. The request holds the creators of its latest
 * batch and releases them when a new batch arrives or when release is called.
 */
package com.lanrera.android.ad.bird.feed;

import android.app.Activity;
import android.view.View;

import com.welnonia.angel.AdConfig;
import com.welnonia.angel.SdkAgent;
import com.welnonia.angel.SdkFeedAd;
import com.welnonia.angel.SdkFeedAdListener;
import com.lanrera.android.ad.base.AdCallback;
import com.lanrera.android.ad.base.feed.FeedAdListenerWrapper;
import com.lanrera.android.ad.base.feed.FeedAdSlot;
import com.lanrera.android.log.Logger2;

import java.util.ArrayList;
import java.util.List;

public class BirdFeedAdRequest implements SdkFeedAdListener, AdCallback {
    /**
     * Shared by all instances and incremented on every construction, so the first request asks its
     * slot for key 0, the next for key 1, and so on.
     */
    private static int slotCounter;
    private FeedAdListenerWrapper callback;
    private List<BirdFeedAdViewCreator> adViews = new ArrayList<>();
    private final String adPosition;
    private Activity activity;
    private boolean darkTheme;
    private FeedAdSlot slot;

    public BirdFeedAdRequest(FeedAdSlot adSlot) {
        String slotId = adSlot.getKeyAt(slotCounter);
        slotCounter++;
        Logger2.debug("ZxAdLogger", "BirdFeedAdRequest slotId : " + slotId);
        AdConfig adConfig = new AdConfig.Builder()
                .setImageAcceptedSize(640, 320)
                .setPosId(slotId).build();
        SdkAgent.getInstance(adSlot.getActivity().getApplicationContext()).loadFeedAd(adSlot.getContext(), adConfig, this);

        callback = (FeedAdListenerWrapper) adSlot.getListener();
        callback.setAdSlotId(slotId);
        activity = adSlot.getActivity();
        darkTheme = adSlot.isClosed();
        adPosition = adSlot.getTitle();
        slot = adSlot;

        if (callback != null) {
            callback.setRequestCount(adSlot.getDelay());
            callback.onAdRequest();
        }
    }

    @Override
    public void release() {
        // Cleared first so that onError and onFeedAdLoad, which check it, ignore any result that
        // arrives after release.
        callback = null;
        releaseAdViews();
        activity = null;
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void setTheme(boolean success) {
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        if (callback == null) {
            return;
        }
        callback.onAdRequestError(errorCode, errorMessage, this);
    }

    @Override
    public void onFeedAdLoad(List<SdkFeedAd> sdkFeedAds) {
        if (callback == null) {
            return;
        }
        callback.setRequestSuccessCount(sdkFeedAds.size());
        callback.onAdRequestSuccess(this);
        List<View> adViewList = buildAdViews(sdkFeedAds);
        callback.onAdViewCreated(adViewList, this);
    }

    private List<View> buildAdViews(List<SdkFeedAd> sdkFeedAds) {
        List<View> adViewList = new ArrayList<>();
        // Views from an earlier batch are released before the new ones are built, so only the
        // latest batch is held.
        releaseAdViews();

        if (sdkFeedAds == null || sdkFeedAds.isEmpty()) {
            // An empty or null batch still reaches onAdViewCreated, as an empty list.
            return adViewList;
        }

        for (SdkFeedAd sdkFeedAd : sdkFeedAds) {
            BirdFeedAdViewCreator viewCreator = new BirdFeedAdViewCreator(activity, sdkFeedAd, callback, darkTheme, adPosition, slot);
            adViewList.add(viewCreator.getRootView());
            adViews.add(viewCreator);
        }
        return adViewList;
    }

    private void releaseAdViews() {
        if (adViews.isEmpty()) {
            return;
        }

        for (BirdFeedAdViewCreator viewCreator : adViews) {
            viewCreator.release();
        }
        adViews.clear();
    }
}
