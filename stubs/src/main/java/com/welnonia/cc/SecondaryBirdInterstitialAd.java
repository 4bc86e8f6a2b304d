// Stand-in for the welnonia ad core's SecondaryBirdInterstitialAd: shows a plain interstitial ad in a dialog.
package com.welnonia.cc;

import android.app.Activity;

import com.welnonia.angel.AdConfig;
import com.welnonia.angel.SdkAdListener;

public class SecondaryBirdInterstitialAd {
    public static void load(Activity activity, AdConfig config, String slot, SdkAdListener listener) {
        if (!PlainAds.failIfNoSlot(slot, listener)) {
            PlainAds.showDialog(activity, "广告 " + slot, listener);
        }
    }
}
