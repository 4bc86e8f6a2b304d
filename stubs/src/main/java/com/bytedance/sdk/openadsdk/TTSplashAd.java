// Stand-in for the Pangle (CSJ) ad SDK (com.bytedance.sdk.openadsdk): serves a plain coloured ad with a title through the real callbacks.
package com.bytedance.sdk.openadsdk;

import android.view.View;

public class TTSplashAd {
    private final View view;

    TTSplashAd(View view) {
        this.view = view;
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);
        void onAdShow(View view, int type);
        void onAdSkip();
        void onAdTimeOver();
    }

    public View getSplashView() {
        return view;
    }

    public void setNotAllowSdkCountdown() {
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    /** Shown once the view is on screen; a tap is a click. */
    public void setSplashInteractionListener(final AdInteractionListener listener) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClicked(v, 2);
            }
        });
        TTNativeExpressAd.whenShown(view, new Runnable() {
            @Override
            public void run() {
                listener.onAdShow(view, 2);
            }
        });
    }
}
