/*
 * Reads the activity, container, listener, countdown time and ad key from the splash request and
 * builds an SDK slot with a fixed accepted image size. It starts a splash load with a new
 * SplashAd2 as the listener and returns that object so the caller can release it.
 */
package com.lanrera.android.bytedance.splash;

import android.app.Activity;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.lanrera.android.ad.base.AdCallback;
import com.lanrera.android.ad.base.config.AdGroup;
import com.lanrera.android.ad.base.splash.SplashListener;
import com.lanrera.android.ad.base.splash.SplashLoader;

public class SplashAdLoader implements SplashLoader {
    @Override
    public AdCallback load(com.lanrera.android.ad.base.splash.SplashAd2 params, AdGroup group) {
        Activity activity = params.getActivity();
        ViewGroup container = params.getContainer();
        // The cast throws ClassCastException for a listener that is not a SplashListener, while a
        // null listener passes through.
        SplashListener listener = (SplashListener) params.getListener();
        int countDownTime = params.getCountDownTime();
        String firstKey = params.getFirstKey();
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(firstKey)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1242, 1863)
                .build();
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(params.getActivity());
        SplashAd2 callback = new SplashAd2(activity, container, listener);
        // countDownTime is passed as the third argument of loadSplashAd, and a timeout from the
        // SDK reaches SplashAd2.onTimeout as a TIMEOUT error.
        mTTAdNative.loadSplashAd(adSlot, callback, countDownTime);
        return callback;
    }
}
