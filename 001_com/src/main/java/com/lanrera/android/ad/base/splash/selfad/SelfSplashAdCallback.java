/*
 * Forwards skip-button and countdown-end events from the splash SkipView to a SplashListener.
 * After release the listener is dropped and those events are ignored. The theme, resume and pause
 * hooks do nothing.
 */
package com.lanrera.android.ad.base.splash.selfad;

import com.lanrera.android.ad.base.AdCallback;
import com.lanrera.android.ad.base.splash.SkipView;
import com.lanrera.android.ad.base.splash.SplashListener;

public class SelfSplashAdCallback implements AdCallback, SkipView.OnSkipListener, SkipView.OnTimeOverListener {

    private SplashListener listener;

    public SelfSplashAdCallback(SplashListener listener) {
        this.listener = listener;
    }

    @Override
    public void release() {
        listener = null;
    }

    @Override
    public void setTheme(boolean success) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onSkip() {
        // Null once release has run.
        if (listener == null) {
            return;
        }
        listener.onAdSkip();
    }

    @Override
    public void onTimeOver() {
        if (listener == null) {
            return;
        }
        listener.onAdTimeOver();
    }
}
