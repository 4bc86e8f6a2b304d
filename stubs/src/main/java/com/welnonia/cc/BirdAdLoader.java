// Stand-in for the welnonia ad core's BirdAdLoader: loads plain splash, reward and native ads.
package com.welnonia.cc;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.welnonia.angel.AdConfig;
import com.welnonia.angel.SdkAdListener;

public class BirdAdLoader {
    private static final BirdAdLoader INSTANCE = new BirdAdLoader();
    private String rewardSlot;
    private SdkAdListener rewardListener;

    public static BirdAdLoader get(Context context) {
        return INSTANCE;
    }

    public void loadSplash(Activity activity, String slot, AdConfig config, int timeout, SdkAdListener listener) {
        if (!PlainAds.failIfNoSlot(slot, listener)) {
            PlainAds.showIn((ViewGroup) activity.findViewById(android.R.id.content), "广告 " + slot, listener);
        }
    }

    /** Loads the reward ad; showRewardVideo shows it. */
    public void loadRewardVideo(Activity activity, String slot, AdConfig config, SdkAdListener listener, boolean asWebView, String kind) {
        if (!PlainAds.failIfNoSlot(slot, listener)) {
            rewardSlot = slot;
            rewardListener = listener;
        }
    }

    public void showRewardVideo(Activity activity) {
        if (rewardListener != null) {
            PlainAds.showDialog(activity, "激励广告 " + rewardSlot, rewardListener);
            rewardListener = null;
        }
    }

    public void loadNative(Activity activity, String slot, AdConfig config, SdkAdListener listener) {
        if (!PlainAds.failIfNoSlot(slot, listener)) {
            PlainAds.showDialog(activity, "广告 " + slot, listener);
        }
    }

    public Manager getManager() {
        return new Manager();
    }

    public static class Manager {
        public BirdAdNative createAdNative(Activity activity) {
            return new BirdAdNative(activity);
        }
    }
}
