// Stand-in for the welnonia ad core's ApiRewardVideoAd: shows a plain reward ad in a dialog.
package com.welnonia.cc;

import android.app.Activity;

import com.welnonia.angel.AdConfig;
import com.welnonia.angel.SdkAdListener;

public class ApiRewardVideoAd {
    public static void load(Activity activity, String slot, AdConfig config, SdkAdListener listener) {
        if (!PlainAds.failIfNoSlot(slot, listener)) {
            PlainAds.showDialog(activity, "激励广告 " + slot, listener);
        }
    }
}
