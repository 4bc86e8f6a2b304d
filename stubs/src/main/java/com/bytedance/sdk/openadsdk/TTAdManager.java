// Stand-in for the Pangle (CSJ) ad SDK (com.bytedance.sdk.openadsdk): serves a plain coloured ad with a title through the real callbacks.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }
}
