package com.talmetec.api2.click;

import com.talmetec.api2.common.AdCallback;

/**
 * What happens to a shown own-server splash ad.
 */
public interface SplashRequest extends AdCallback {
    void onAdShow();

    void onAdExposure();

    void onAdClick();

    void onAdDismissed();
}
