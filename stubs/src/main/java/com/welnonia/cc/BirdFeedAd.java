// Stand-in for the welnonia ad core's BirdFeedAd: delivers one plain feed ad.
package com.welnonia.cc;

import android.content.Context;

import com.welnonia.angel.AdConfig;
import com.welnonia.angel.SdkFeedAdListener;

public class BirdFeedAd {
    public static void init() {
    }

    public static void load(Context context, String slot, AdConfig config, SdkFeedAdListener listener) {
        PlainAds.feed(context, slot, config, listener);
    }
}
