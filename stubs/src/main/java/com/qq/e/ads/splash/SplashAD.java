// Stand-in for Tencent GDT SDK's SplashAD: shows a plain splash ad (a coloured view with a title)
// through the real callbacks, counts down fetchDelay ms (at least 3 s), then dismisses.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;

public class SplashAD {
    private final Activity activity;
    private final String posId;
    private final SplashADListener listener;
    private final int fetchDelay;
    private boolean loaded;

    public SplashAD(Activity activity, View skipContainer, String appId, String posId, SplashADListener listener, int fetchDelay) {
        this(activity, appId, posId, listener, fetchDelay);
    }

    public SplashAD(Activity activity, String appId, String posId, SplashADListener listener, int fetchDelay) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
        this.fetchDelay = Math.max(fetchDelay, 3000);
    }

    public SplashAD(Activity activity, View skipContainer, String posId, SplashADListener listener, int fetchDelay) {
        this(activity, (String) null, posId, listener, fetchDelay);
    }

    /**
     * This stub reports the result to the listener at once, on the calling thread. The GDT SDK
     * fetches the ad over the network and reports later.
     */
    public void fetchAdOnly() {
        if (posId == null || posId.isEmpty()) {
            listener.onNoAD(new AdError(4001, "no pos id"));
            return;
        }
        loaded = true;
        listener.onADLoaded(System.currentTimeMillis() + 30 * 60 * 1000L);
    }

    public void showAd(ViewGroup container) {
        if (!loaded) {
            listener.onNoAD(new AdError(4014, "ad not loaded"));
            return;
        }
        TextView ad = new TextView(activity);
        ad.setText("广告 " + posId);
        ad.setTextColor(Color.WHITE);
        ad.setTextSize(24);
        ad.setGravity(Gravity.CENTER);
        ad.setBackgroundColor(0xFF3366CC);
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onADClicked();
            }
        });
        container.removeAllViews();
        container.addView(ad, new ViewGroup.LayoutParams(-1, -1));
        listener.onADPresent();
        listener.onADExposure();
        new CountDownTimer(fetchDelay, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                listener.onADTick(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                listener.onADDismissed();
            }
        }.start();
    }

    public void fetchAndShowIn(ViewGroup container) {
        fetchAdOnly();
        if (loaded) {
            showAd(container);
        }
    }
}
