/*
 * Builds an AdCallback from an interstitial request and the ad group chosen for it.
 */
package com.lanrera.android.ad.base.d;

import com.lanrera.android.ad.base.AdCallback;
import com.lanrera.android.ad.base.config.AdGroup;

public interface InteractionAdFactory {
    AdCallback createAd(InteractionAd ad, AdGroup group);
}
