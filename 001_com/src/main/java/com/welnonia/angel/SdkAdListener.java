package com.welnonia.angel;

/**
 * Events of a splash, banner, interstitial or reward ad of SdkAgent.
 */
public interface SdkAdListener {
    void onError(int code, String message);

    void onAdShow();

    void onAdClicked();

    void onAdClosed();
}
