/*
 * Callbacks of a splash ad. Unlike the other ad listeners here, it has no EMPTY no-op instance.
 */
package com.talmetec.sdk.client.splash;

import com.talmetec.sdk.client.AdError;
import com.talmetec.sdk.client.AdListeneable;

public interface SplashAdListener extends AdListeneable {
    void onAdError(AdError error);

    void onAdClicked();

    void onAdShow();

    void onAdExposure();

    void onAdDismissed();
}
