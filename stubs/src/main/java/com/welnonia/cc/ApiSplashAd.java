// Stand-in for the welnonia ad core's ApiSplashAd: shows a plain splash ad over the activity.
package com.welnonia.cc;

import android.app.Activity;
import android.view.ViewGroup;

import com.welnonia.angel.AdConfig;
import com.welnonia.angel.SdkAdListener;

public class ApiSplashAd {
    public static void load(Activity activity, String slot, AdConfig config, int timeout, SdkAdListener listener) {
        if (!PlainAds.failIfNoSlot(slot, listener)) {
            PlainAds.showIn((ViewGroup) activity.findViewById(android.R.id.content), "广告 " + slot, listener);
        }
    }
}
