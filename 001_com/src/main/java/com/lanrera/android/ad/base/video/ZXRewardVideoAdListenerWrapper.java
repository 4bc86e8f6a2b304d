/*
 * Wraps a rewarded-video listener so that each callback is logged under the "ZxAdLogger" tag and
 * then forwarded to the wrapped listener mListener, which the AdListenerWrapper base holds. When
 * no listener is present, each callback here is logged and then dropped. Two callbacks also record
 * stats events through onAdStats: the play-complete event and the play-start event.
 */
package com.lanrera.android.ad.base.video;

import android.support.annotation.Keep;

import com.lanrera.android.ad.base.AdListenerWrapper;
import com.lanrera.android.ad.base.IAdConfig;
import com.lanrera.android.logger.Logger;

@Keep
public class ZXRewardVideoAdListenerWrapper extends AdListenerWrapper<ZXRewardVideoAdListener> implements ZXRewardVideoAdListener {


    /**
     * The config is passed straight to the base wrapper; no listener is attached here.
     */
    public ZXRewardVideoAdListenerWrapper(IAdConfig config) {
        super(config);
    }


    @Override
    public void onAdClose() {
        Logger.d("ZxAdLogger", "ZXRewardVideoAdListenerWrapper --- onAdClose() called");
        if (mListener == null) {
            return;
        }

        mListener.onAdClose();
    }

    @Override
    public void onVideoComplete() {
        Logger.d("ZxAdLogger", "ZXRewardVideoAdListenerWrapper --- onVideoComplete() called");
        if (mListener == null) {
            return;
        }
        // The stat is recorded only after the null check, so a completed play with no listener
        // attached produces no play-complete event.
        onAdStats("ad_video_play_complete", null);
        mListener.onVideoComplete();
    }

    @Override
    public void onVideoError() {
        Logger.d("ZxAdLogger", "ZXRewardVideoAdListenerWrapper --- onVideoError() called");
        if (mListener == null) {
            return;
        }

        mListener.onVideoError();
    }

    @Override
    public void onRewardVerify(boolean verify, int rewardAmount, String rewardName) {
        Logger.d("ZxAdLogger", "ZXRewardVideoAdListenerWrapper --- onRewardVerify() called with: rewardVerify = [" + verify + "], rewardAmount = [" + rewardAmount + "], rewardName = [" + rewardName + "]");
        if (mListener == null) {
            return;
        }

        mListener.onRewardVerify(verify, rewardAmount, rewardName);
    }

    @Override
    public void onAdSkip() {
        Logger.d("ZxAdLogger", "ZXRewardVideoAdListenerWrapper --- onAdSkip() called");
        if (mListener == null) {
            return;
        }

        mListener.onAdSkip();
    }

    /**
     * Exposure is treated as the start of playback: the base handling runs first, then the
     * play-start stat is recorded even when no listener is attached.
     */
    @Override
    public void onAdExposed() {
        super.onAdExposed();
        onAdStats("ad_video_play_start", null);
    }
}
