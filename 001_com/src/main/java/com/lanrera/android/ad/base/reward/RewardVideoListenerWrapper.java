/*
 * Forwards each reward video callback to a wrapped listener after logging it at debug level, so
 * the log shows every event even when no listener was given. The base AdListenerWrapper receives
 * the same listener, and this class keeps its own typed reference for the reward-specific methods.
 */
package com.lanrera.android.ad.base.reward;

import com.lanrera.android.ad.base.AdListenerWrapper;
import com.lanrera.android.log.Logger2;

public class RewardVideoListenerWrapper extends AdListenerWrapper implements RewardVideoListener {

    /**
     * Typed copy of the wrapped listener. It may be null, in which case each callback here only
     * logs and returns.
     */
    private RewardVideoListener listener;

    public RewardVideoListenerWrapper(RewardVideoListener listener) {
        super(listener);
        this.listener = listener;
    }

    @Override
    public void onAdClose() {
        Logger2.debug("ZxAdLogger", "ZXRewardVideoAdListenerWrapper --- onAdClose() called");
        if (listener == null) {
            return;
        }
        listener.onAdClose();
    }

    @Override
    public void onVideoComplete() {
        Logger2.debug("ZxAdLogger", "ZXRewardVideoAdListenerWrapper --- onVideoComplete() called");
        if (listener == null) {
            return;
        }
        listener.onVideoComplete();
    }

    @Override
    public void onVideoError() {
        Logger2.debug("ZxAdLogger", "ZXRewardVideoAdListenerWrapper --- onVideoError() called");
        if (listener == null) {
            return;
        }
        listener.onVideoError();
    }

    @Override
    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
        // Logs all three reward values, so the outcome of a verification can be read from the log
        // without the wrapped listener.
        Logger2.debug("ZxAdLogger", "ZXRewardVideoAdListenerWrapper --- onRewardVerify() called with: rewardVerify = [" + rewardVerify + "], rewardAmount = [" + rewardAmount + "], rewardName = [" + rewardName + "]");
        if (listener == null) {
            return;
        }
        listener.onRewardVerify(rewardVerify, rewardAmount, rewardName);
    }

    @Override
    public void onAdSkip() {
        Logger2.debug("ZxAdLogger", "ZXRewardVideoAdListenerWrapper --- onAdSkip() called");
        if (listener == null) {
            return;
        }
        listener.onAdSkip();
    }

}
