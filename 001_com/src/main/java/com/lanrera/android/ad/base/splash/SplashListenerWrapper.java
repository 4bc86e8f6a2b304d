/*
 * Forwards each splash callback to a wrapped listener after logging it at debug level, and returns
 * quietly when no listener was given. The base AdListenerWrapper holds the same listener for the
 * shared ad events.
 */
package com.lanrera.android.ad.base.splash;

import com.lanrera.android.ad.base.AdListenerWrapper;
import com.lanrera.android.log.Logger2;

public class SplashListenerWrapper extends AdListenerWrapper implements SplashListener {

    private SplashListener listener;

    public SplashListenerWrapper(SplashListener listener) {
        super(listener);
        this.listener = listener;
    }

    /**
     * 跳过
     */
    @Override
    public void onAdSkip() {
        Logger2.debug("ZxAdLogger", "ZXSplashAdListenerWrapper --- onAdSkip() called");
        // Skip is the only callback here that reports an event, and it does so before the null
        // check, so the skip is recorded even without a listener.
        this.reportEvent("ad_skip");//统一打点
        if (listener == null) {
            return;
        }
        listener.onAdSkip();
    }


    @Override
    public void onAdTimeOver() {
        Logger2.debug("ZxAdLogger", "ZXSplashAdListenerWrapper --- onAdTimeOver() called");
        if (listener == null) {
            return;
        }
        listener.onAdTimeOver();
    }

    @Override
    public void onAdDismissed() {
        Logger2.debug("ZxAdLogger", "ZXSplashAdListenerWrapper --- onADDismissed() called");
        if (listener == null) {
            return;
        }
        listener.onAdDismissed();
    }

    @Override
    public void onSelfAdClicked(String source) {
        Logger2.debug("ZxAdLogger", "ZXSplashAdListenerWrapper --- onSelfAdClicked() called");
        if (listener == null) {
            return;
        }
        listener.onSelfAdClicked(source);
    }

}
