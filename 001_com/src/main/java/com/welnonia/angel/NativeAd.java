/*
 * A native ad exposing its title; the nested listener reports shows and tells clicks on the ad
 * apart from clicks on its creative.
 */
package com.welnonia.angel;

import android.view.View;

/**
 * A native ad of SdkAgent.
 */
public interface NativeAd {
    String getTitle();

    interface AdInteractionListener {
        void onAdClicked(View view, NativeAd ad);

        void onAdCreativeClick(View view, NativeAd ad);

        void onAdShow(NativeAd ad);
    }
}
