/*
 * Callbacks for full-screen video ads: close, playback complete, skip, and two hand-offs of a
 * playable ad handle.
 */
package com.lanrera.android.ad.base.fullscreenvideo;

import android.app.Activity;
import android.support.annotation.Keep;

import com.lanrera.android.ad.base.AdListener;

/**
 * fullscreen video ad listener
 */
@Keep
public interface ZXFullScreenVideoAdListener extends AdListener {

    void onVideoAdClose();

    void onVideoComplete();

    void onVideoSkipped();

    void onVideoAdCached(ZXFullScreenVideoAd ad);

    void onVideoLoad(ZXFullScreenVideoAd ad);

    /**
     * Handle passed on load or cache; the caller shows the video by supplying an Activity.
     */
    @Keep
    interface ZXFullScreenVideoAd {
        void showVideoAd(Activity activity);
    }
}
