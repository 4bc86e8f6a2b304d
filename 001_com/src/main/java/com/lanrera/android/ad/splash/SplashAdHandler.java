/*
 * Passes splash SDK events to a SplashListener. The constructor reports the request. Each SDK
 * callback becomes one listener call, and release recycles the request. Pause, resume and theme
 * calls do nothing.
 */
package com.lanrera.android.ad.splash;

import com.talmetec.sdk.client.AdError;
import com.talmetec.sdk.client.AdRequest;
import com.talmetec.sdk.client.splash.SplashAdListener;
import com.lanrera.android.ad.base.AdCallback;
import com.lanrera.android.ad.base.AdErrorCode;
import com.lanrera.android.ad.base.splash.SplashListener;

/**
 * Forwards splash SDK events to the app's listener. Once release clears the listener, every
 * callback returns early.
 */
public class SplashAdHandler implements SplashAdListener, AdCallback {

    private SplashListener listener;
    private AdRequest request;

    /**
     * This constructor is package-private, so SplashAdFactory builds the handler and owns the
     * request it wraps.
     */
    SplashAdHandler(AdRequest adRequest, SplashListener listener) {
        this.request = adRequest;
        this.listener = listener;
        if (listener != null) {
            listener.onAdRequest();
        }
    }

    @Override
    public void onAdError(AdError error) {
        if (listener == null) {
            return;
        }
        if (error == null) {
            // A null error is reported with the code and message of AdErrorCode.UNKNOWN_ERROR.
            listener.onAdRequestError(AdErrorCode.UNKNOWN_ERROR.code, AdErrorCode.UNKNOWN_ERROR.message, SplashAdHandler.this);
            return;
        }
        listener.onAdRequestError(error.getErrorCode(), error.getErrorMessage(), SplashAdHandler.this);
    }

    @Override
    public void onAdClicked() {
        if (listener == null) {
            return;
        }
        this.listener.onAdClicked();
    }

    @Override
    public void onAdShow() {
        if (listener == null) {
            return;
        }
        // Success is reported when the splash shows, and the handler is passed as the callback.
        this.listener.onAdRequestSuccess(SplashAdHandler.this);
    }

    @Override
    public void onAdExposure() {
        if (listener == null) {
            return;
        }
        this.listener.onAdExposed();
    }

    @Override
    public void onAdDismissed() {
        if (listener == null) {
            return;
        }
        this.listener.onAdDismissed();
    }

    @Override
    public void onPause() {

    }

    @Override
    public void release() {
        // The request is recycled and dropped before the listener is cleared, so a second release
        // finds request null and skips the recycle.
        if (request != null) {
            request.recycle();
            request = null;
        }
        listener = null;
    }

    @Override
    public void setTheme(boolean b) {

    }

    @Override
    public void onResume() {

    }

}
