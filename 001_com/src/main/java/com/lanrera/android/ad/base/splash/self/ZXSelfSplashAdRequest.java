/*
 * Turns a skip view's skip and time-over callbacks into the splash listener's onAdSkip and
 * onAdTimeOver. Pause, resume and theme changes have no effect here.
 */
package com.lanrera.android.ad.base.splash.self;

import android.support.annotation.Keep;

import com.lanrera.android.ad.base.AdRequest;
import com.lanrera.android.ad.base.splash.SkipView;
import com.lanrera.android.ad.base.splash.ZXSplashAdListener;

@Keep
public class ZXSelfSplashAdRequest implements AdRequest, SkipView.OnSkipListener, SkipView.OnTimeOverListener {

    private ZXSplashAdListener mAdListener;

    public ZXSelfSplashAdRequest(ZXSplashAdListener adListener) {
        mAdListener = adListener;
    }

    @Override
    public void release() {
        // With the listener cleared, any skip or time-over callback that arrives later hits the
        // null checks and is dropped.
        mAdListener = null;
    }

    @Override
    public void onSkip() {
        if (mAdListener == null) return;
        mAdListener.onAdSkip();
    }

    @Override
    public void onTimeOver() {
        if (mAdListener == null) return;
        mAdListener.onAdTimeOver();
    }

    /**
     * Pause, resume and theme do nothing because this request holds no state but the listener.
     */
    @Override
    public void onPause() {
        // do nothing
    }

    @Override
    public void onResume() {
        // do nothing
    }

    @Override
    public void setTheme(boolean isDarkTheme) {
        // do nothing
    }
}
