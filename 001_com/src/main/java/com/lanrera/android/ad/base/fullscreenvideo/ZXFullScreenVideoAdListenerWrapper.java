/*
 * Sits between the ad source and the app's full-screen video listener: every callback logs, and
 * close, complete, skip and exposure also report a named event through the inherited onEvent.
 * Forwarding ends quietly when no listener is set, but the event is still reported, because
 * onEvent runs before the null check.
 */
package com.lanrera.android.ad.base.fullscreenvideo;

import android.support.annotation.Keep;

import com.lanrera.android.ad.base.AdListenerWrapper;
import com.lanrera.android.ad.base.IAdConfig;
import com.lanrera.android.logger.Logger;

@Keep
public class ZXFullScreenVideoAdListenerWrapper extends AdListenerWrapper<ZXFullScreenVideoAdListener> implements ZXFullScreenVideoAdListener {

    public ZXFullScreenVideoAdListenerWrapper(IAdConfig adConfig) {
        super(adConfig);
    }

    @Override
    public void onVideoAdClose() {
        Logger.d("ZxAdLogger", "ZXFullScreenVideoAdListenerWrapper --- onVideoAdClose() called");
        onEvent("ad_close");
        if (mListener == null) {
            return;
        }
        mListener.onVideoAdClose();
    }

    @Override
    public void onVideoComplete() {
        Logger.d("ZxAdLogger", "ZXFullScreenVideoAdListenerWrapper --- onVideoComplete() called");
        onEvent("ad_video_play_complete");
        if (mListener == null) {
            return;
        }
        mListener.onVideoComplete();
    }

    @Override
    public void onVideoSkipped() {
        Logger.d("ZxAdLogger", "ZXFullScreenVideoAdListenerWrapper --- onVideoSkipped() called");
        onEvent("ad_skip");
        if (mListener == null) {
            return;
        }
        mListener.onVideoSkipped();
    }

    /**
     * Load and cache carry the ad handle and report no event; they only forward.
     */
    @Override
    public void onVideoLoad(ZXFullScreenVideoAd ad) {
        Logger.d("ZxAdLogger", "ZXFullScreenVideoAdListenerWrapper --- onVideoLoad() called");
        if (mListener == null) {
            return;
        }
        mListener.onVideoLoad(ad);
    }

    @Override
    public void onVideoAdCached(ZXFullScreenVideoAd ad) {
        Logger.d("ZxAdLogger", "ZXFullScreenVideoAdListenerWrapper --- onVideoAdCached() called");
        if (mListener == null) {
            return;
        }
        mListener.onVideoAdCached(ad);
    }

    @Override
    public void onAdExposed() {
        super.onAdExposed();
        onEvent("ad_video_play_start");
    }
}
