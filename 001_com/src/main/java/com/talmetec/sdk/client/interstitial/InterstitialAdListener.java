/*
 * Callbacks of an interstitial ad: error, click, dismissal, exposure and show, plus the start and
 * end of its video. EMPTY does nothing for each, so it can stand in for a missing listener.
 */
package com.talmetec.sdk.client.interstitial;

import com.talmetec.sdk.client.AdError;
import com.talmetec.sdk.client.AdListeneable;

public interface InterstitialAdListener extends AdListeneable {
    InterstitialAdListener EMPTY = new InterstitialAdListener() {
        public void onAdError(AdError error) {
        }

        public void onAdClicked() {
        }

        public void onAdDismissed() {
        }

        public void onAdExposure() {
        }

        public void onAdShow() {
        }

        public void onAdVideoComplete() {
        }

        public void onAdVideoPlay() {
        }
    };

    void onAdError(AdError error);

    void onAdClicked();

    void onAdDismissed();

    void onAdExposure();

    void onAdShow();

    void onAdVideoComplete();

    void onAdVideoPlay();
}
