/*
 * Starts a splash ad request for the SplashAd2's first key. The SDK renders the ad into the given
 * container. It returns a SplashAdHandler that passes events to the splash listener. The ad group
 * is unused.
 */
package com.lanrera.android.ad.splash;

import android.app.Activity;
import android.view.ViewGroup;

import com.talmetec.sdk.client.AdRequest;
import com.lanrera.android.ad.base.config.AdGroup;
import com.lanrera.android.ad.base.AdCallback;
import com.lanrera.android.ad.base.splash.SplashLoader;
import com.lanrera.android.ad.base.splash.SplashAd2;
import com.lanrera.android.ad.base.splash.SplashListener;

public class SplashAdFactory implements SplashLoader {

    @Override
    public AdCallback load(SplashAd2 splashAd2, AdGroup adGroup) {
        Activity activity = splashAd2.getActivity();
        ViewGroup adContainer = splashAd2.getContainer();
        SplashListener splashListener = (SplashListener) splashAd2.getListener();
        int defCountDown = splashAd2.getCountDownTime();
        String codeId = splashAd2.getFirstKey();
        AdRequest adRequest = new AdRequest.Builder(activity)
                .setCodeId(codeId)
                .appendParameter("com.sdk.key.ESP", 262144)
                .setTimeoutMs(defCountDown)
                .setAdContainer(adContainer)
                .build();
        // The handler is built before the load, so the listener hears onAdRequest before loading
        // begins. The handler keeps the request so release can recycle it.
        SplashAdHandler ad = new SplashAdHandler(adRequest, splashListener);
        adRequest.loadSplashAd(ad);
        return ad;
    }
}
