/*
 * Callbacks of a rewarded video ad: error, dismissal, click, show, exposure and video completion.
 * onAdReward has a default empty body, so implementations need not override it. EMPTY covers the
 * six abstract methods.
 */
package com.talmetec.sdk.client.video;

import com.talmetec.sdk.client.AdError;
import com.talmetec.sdk.client.AdListeneable;

public interface RewardVideoAdListener extends AdListeneable {
    RewardVideoAdListener EMPTY = new RewardVideoAdListener() {
        public void onAdError(AdError error) {
        }

        public void onAdDismissed() {
        }

        public void onAdClicked() {
        }

        public void onAdShow() {
        }

        public void onAdExposure() {
        }

        public void onAdVideoCompleted() {
        }
    };

    void onAdError(AdError error);

    void onAdDismissed();

    void onAdClicked();

    void onAdShow();

    void onAdExposure();

    void onAdVideoCompleted();

    /**
     * The reward was earned.
     */
    default void onAdReward() {
    }
}
