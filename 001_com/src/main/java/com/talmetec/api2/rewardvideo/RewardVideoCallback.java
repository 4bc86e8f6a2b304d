package com.talmetec.api2.rewardvideo;

import com.talmetec.api2.common.AdCallback;

/**
 * What happens to a playing own-server reward video.
 */
public interface RewardVideoCallback extends AdCallback {
    void onAdShow();

    void onAdExposure();

    void onAdClick();

    void onVideoCompleted();

    void onReward();

    void onAdDismissed();
}
