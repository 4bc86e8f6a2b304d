/*
 * Callbacks of a native feed ad: it hands back NativeAdData items for the app to render itself, or
 * an error. EMPTY ignores both.
 */
package com.talmetec.sdk.client.feedlist;

import com.talmetec.sdk.client.AdError;
import com.talmetec.sdk.client.AdListeneable;
import com.talmetec.sdk.client.NativeAdData;

import java.util.List;

public interface FeedListNativeAdListener extends AdListeneable {
    FeedListNativeAdListener EMPTY = new FeedListNativeAdListener() {
        @Override
        public void onAdLoaded(List<NativeAdData> list) {
        }

        @Override
        public void onAdError(AdError error) {
        }
    };

    void onAdLoaded(List<NativeAdData> list);

    void onAdError(AdError error);
}
