// Stand-in for the welnonia ad core's FallbackBirdBannerAd: shows a plain banner ad in the container.
package com.welnonia.cc;

import android.app.Activity;
import android.view.ViewGroup;

import com.welnonia.angel.AdConfig;
import com.welnonia.angel.SdkAdListener;

public class FallbackBirdBannerAd {
    public static void load(Activity activity, AdConfig config, String slot, ViewGroup container, SdkAdListener listener) {
        if (!PlainAds.failIfNoSlot(slot, listener)) {
            PlainAds.showIn(container, "广告 " + slot, listener);
        }
    }
}
