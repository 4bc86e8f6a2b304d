/*
 * Callbacks a banner ad reports to the app: error, click, dismissal, exposure and show. EMPTY
 * gives a no-op for each, so callers can pass it instead of null.
 */
package com.talmetec.sdk.client.banner;

import com.talmetec.sdk.client.AdError;
import com.talmetec.sdk.client.AdListeneable;

public interface BannerAdListener extends AdListeneable {
    BannerAdListener EMPTY = new BannerAdListener() {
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
    };

    void onAdError(AdError error);

    void onAdClicked();

    void onAdDismissed();

    void onAdExposure();

    void onAdShow();
}
