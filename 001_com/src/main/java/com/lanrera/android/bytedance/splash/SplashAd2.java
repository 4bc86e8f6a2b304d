/*
 * Handles one splash ad request. Load errors and SDK timeouts go to SplashListener as request
 * errors, and a successful load inflates the splash layout into the caller's container with the
 * SDK view inside it. The layout's SkipView runs the countdown and reports skip and time-over
 * through this class, and the SDK's own skip, time-over, click and show events are passed on the
 * same way. The SkipView is also stored as the container's tag, which lets a click find it.
 */
package com.lanrera.android.bytedance.splash;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.lanrera.android.ad.base.AdCallback;
import com.lanrera.android.ad.base.AdErrorCode;
import com.lanrera.android.ad.base.splash.SkipView;
import com.lanrera.android.ad.base.splash.SplashListener;
import com.lanrera.android.bytedance.R;

/**
 * Shows a loaded splash ad inside the caller's container and forwards its events to
 * SplashListener. Every reference is dropped in release.
 */
public class SplashAd2 implements TTAdNative.SplashAdListener, TTAppDownloadListener, TTSplashAd.AdInteractionListener, AdCallback, SkipView.OnSkipListener, SkipView.OnTimeOverListener {
    /**
     * Null when no listener was supplied or after release; each callback then returns without
     * reporting.
     */
    private SplashListener callback;
    private Activity activity;
    private ViewGroup container;

    SplashAd2(Activity activity, ViewGroup container, SplashListener callback) {
        this.activity = activity;
        this.container = container;
        this.callback = callback;
        if (this.callback != null) {
            this.callback.onAdRequest();
        }
    }

    @Override
    public void onError(int i, String s) {
        if (null == callback) {
            return;
        }
        callback.onAdRequestError(i, s, this);
    }

    @Override
    public void onTimeout() {
        if (null == callback) {
            return;
        }
        // An SDK timeout is reported with the shared TIMEOUT error code and message instead of an
        // SDK error code.
        callback.onAdRequestError(AdErrorCode.TIMEOUT.code, AdErrorCode.TIMEOUT.message, this);
    }

    @Override
    public void onSplashAdLoad(TTSplashAd ad) {
        // Once release has cleared the fields, a late load result is dropped without touching the
        // container.
        if (null == callback || null == activity || null == container || null == ad) {
            return;
        }
        callback.onAdRequestSuccess(this);
        View splashView = ad.getSplashView();
        // Earlier views in the container are removed, so afterwards it holds only the splash
        // layout.
        container.removeAllViews();
        // Passing the container with attachToRoot false gives the root view layout parameters
        // without attaching it, and the next line replaces those with MATCH_PARENT in both
        // directions.
        View rootView = LayoutInflater.from(activity).inflate(R.layout.splash_ad_view, container, false);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        FrameLayout adContainer = rootView.findViewById(R.id.ad_container);
        adContainer.addView(splashView);
        container.addView(rootView);
        container.setClickable(false);
        SkipView skipView = rootView.findViewById(R.id.skip_view);
        skipView.setOnSkipListener(this);
        skipView.setOnTimeOverListener(this);
        skipView.startCountDown();
        // The tag lets onAdClicked find this SkipView later; release clears the container field
        // but leaves the tag in place.
        container.setTag(skipView);
        // the SkipView above runs the countdown instead of the SDK
        ad.setNotAllowSdkCountdown();
        ad.setSplashInteractionListener(this);
        ad.setDownloadListener(this);
    }

    @Override
    public void onDownloadActive(long l, long l1, String s, String s1) {
    }

    @Override
    public void onDownloadFailed(long l, long l1, String s, String s1) {
    }

    @Override
    public void onDownloadPaused(long l, long l1, String s, String s1) {
    }

    @Override
    public void onDownloadFinished(long l, String s, String s1) {
    }

    @Override
    public void onInstalled(String s, String s1) {
    }

    /**
     * The skip view's own skip and the SDK's skip both report onAdSkip.
     */
    @Override
    public void onSkip() {
        if (null == callback) {
            return;
        }
        callback.onAdSkip();
    }

    /**
     * When the skip view's countdown ends, this reports onAdTimeOver, the same as the SDK's time-over
     * callback.
     */
    @Override
    public void onTimeOver() {
        if (null == callback) {
            return;
        }
        callback.onAdTimeOver();
    }

    @Override
    public void onAdClicked(View view, int i) {
        // The click is marked on the SkipView found through the container tag before the listener
        // hears of it; after release the container is null and this step is skipped.
        if (null != container) {
            Object tag = container.getTag();
            if (tag instanceof SkipView) {
                SkipView skipView = (SkipView) tag;
                skipView.setClickAd(true);
            }
        }
        if (null == callback) {
            return;
        }
        callback.onAdClicked();
    }

    @Override
    public void onAdShow(View view, int i) {
        if (null == callback) {
            return;
        }
        callback.onAdExposed();
    }

    @Override
    public void onAdSkip() {
        if (null == callback) {
            return;
        }
        callback.onAdSkip();
    }

    @Override
    public void onAdTimeOver() {
        if (null == callback) {
            return;
        }
        callback.onAdTimeOver();
    }

    @Override
    public void release() {
        // Clearing these fields turns later SDK and SkipView callbacks into no-ops; views already
        // added to the container stay there.
        activity = null;
        container = null;
        callback = null;
    }

    @Override
    public void setTheme(boolean user) {
        //to do nothing
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onIdle() {
    }
}
