/*
 * Client callbacks for one bound native ad: exposure, click and error.
 */
package com.talmetec.sdk.client;

public interface NativeAdListener extends AdListeneable {
    void onADExposed();

    void onADClicked();

    void onAdError(AdError error);
}
