/*
 * Callbacks a reward video ad sends on top of the base ad events: close, playback end, playback
 * error, reward check and skip.
 */
package com.lanrera.android.ad.base.reward;

import com.lanrera.android.ad.base.AdListener;

public interface RewardVideoListener extends AdListener {
    /**
     * 广告关闭回调
     */
    void onAdClose();

    /**
     * 激励视频播放完毕回调
     */
    void onVideoComplete();

    /**
     * 激励视频播放错误
     */
    void onVideoError();

    void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);

    void onAdSkip();
}
