// Stand-in for the welnonia ad core's BirdAdNative: loads a plain interaction ad.
package com.welnonia.cc;

import android.app.Activity;

public class BirdAdNative {
    private final Activity activity;

    BirdAdNative(Activity activity) {
        this.activity = activity;
    }

    public interface InteractionAdListener {
        void onInteractionAdLoad(BirdInteractionAd ad);

        void onError(int code, String message);
    }

    public void loadInteractionAd(BirdAdSlot slot, InteractionAdListener listener) {
        if (slot.codeId == null || slot.codeId.isEmpty()) {
            listener.onError(1025, "ad id not ready");
        } else {
            listener.onInteractionAdLoad(new BirdInteractionAd("广告 " + slot.codeId));
        }
    }
}
