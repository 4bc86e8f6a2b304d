package com.lanrera.android.ad.base.video;

import android.support.annotation.Keep;

import com.lanrera.android.ad.base.AdListener;

/**
 * 激励视频广告
 */
@Keep
public interface ZXRewardVideoAdListener extends AdListener {
    /**
     * 激励视频关闭
     */
    void onAdClose();

    /**
     * 激励视频播放完成
     */
    void onVideoComplete();

    /**
     * 激励视频播放出错
     */
    void onVideoError();

    /**
     * 激励视频奖励验证结果
     */
    void onRewardVerify(boolean verify, int rewardAmount, String rewardName);

    /**
     * 广告跳过回调
     */
    void onAdSkip();
}
