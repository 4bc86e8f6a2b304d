/*
 * Reports the outcome of NativeAdData.load: completion, or an AdError.
 */
package com.talmetec.sdk.client;

public interface AdLoadListener extends AdListeneable {
    void onLoadCompleted();

    void onLoadError(AdError error);
}
