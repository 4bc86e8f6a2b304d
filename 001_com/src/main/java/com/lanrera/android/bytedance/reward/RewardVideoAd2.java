/*
 * Acts as load listener, playback listener and download listener for a single reward-video
 * request, and sends each event to RewardVideoListener under a null check. The constructor reads
 * the listener and activity from the request parameters and sends onAdRequest. Download-progress
 * callbacks, onRewardVideoCached and the lifecycle hooks do nothing.
 */
package com.lanrera.android.bytedance.reward;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.lanrera.android.ad.base.AdCallback;
import com.lanrera.android.ad.base.reward.RewardVideoListener;

/**
 * Forwards reward-video SDK events to RewardVideoListener and shows the ad as soon as it loads.
 * release drops every reference.
 */
public class RewardVideoAd2 implements TTAdNative.RewardVideoAdListener, TTAppDownloadListener, TTRewardVideoAd.RewardAdInteractionListener,AdCallback {
    /**
     * Null both when the parameters carried no listener and after release; every callback returns
     * early in that case.
     */
    private RewardVideoListener listener;
    private Activity activity;

    RewardVideoAd2(com.lanrera.android.ad.base.reward.RewardVideoAd2 params) {
        // The cast throws ClassCastException if the listener is not a RewardVideoListener.
        this.listener = (RewardVideoListener) params.getListener();
        this.activity = params.getActivity();
        if (listener != null) {
            listener.onAdRequest();
        }
    }


    @Override
    public void onError(int i, String s) {
        if (null == listener) {
            return;
        }
        listener.onAdRequestError(i, s,this);
    }

    @Override
    public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
        // After release has cleared the listener, a loaded ad is neither shown nor given
        // listeners.
        if (null == listener) {
            return;
        }
        listener.onAdRequestSuccess(this);
        // The interaction and download listeners are set before showing, so show, click,
        // completion and reward events reach this object.
        ad.setRewardAdInteractionListener(this);
        ad.setDownloadListener(this);
        // Shows on the activity captured at request time. That activity is null once release has
        // run.
        ad.showRewardVideoAd(activity);
    }

    @Override
    public void onRewardVideoCached() {

    }
    @Override
    public void onDownloadActive(long l, long l1, String s, String s1) {

    }

    @Override
    public void onDownloadFailed(long l, long l1, String s, String s1) {

    }

    @Override
    public void onDownloadPaused(long l, long l1, String s, String s1) {

    }

    @Override
    public void onDownloadFinished(long l, String s, String s1) {

    }

    @Override
    public void onInstalled(String s, String s1) {

    }

    @Override
    public void onIdle() {

    }

    @Override
    public void onAdShow() {
        if (null == listener) {
            return;
        }
        // Exposure is reported from the SDK's show event, which comes after showRewardVideoAd, not
        // from the load.
        listener.onAdExposed();
    }

    @Override
    public void onAdVideoBarClick() {
        if (null == listener) {
            return;
        }
        listener.onAdClicked();
    }

    @Override
    public void onAdClose() {
        if (null == listener) {
            return;
        }
        listener.onAdClose();
    }

    @Override
    public void onVideoComplete() {
        if (null == listener) {
            return;
        }
        listener.onVideoComplete();
    }

    @Override
    public void onVideoError() {
        if (null == listener) {
            return;
        }
        listener.onVideoError();
    }

    @Override
    public void onRewardVerify(boolean b, int i, String s) {
        if (null == listener) {
            return;
        }
        // The three SDK values are passed through unchanged.
        listener.onRewardVerify(b, i, s);
    }

    @Override
    public void onSkippedVideo() {
        if (null == listener) {
            return;
        }
        // A skipped video is reported to the listener as onAdSkip.
        listener.onAdSkip();
    }

    @Override
    public void release() {
        // After this, every later SDK callback is ignored, including a load result that arrives
        // after release.
        listener = null;
        activity = null;
    }

    @Override
    public void setTheme(boolean user) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }
}
