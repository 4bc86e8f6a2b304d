/*
 * Loads a splash request against the given ad group and returns an AdCallback for it.
 */
package com.lanrera.android.ad.base.splash;

import com.lanrera.android.ad.base.AdCallback;
import com.lanrera.android.ad.base.config.AdGroup;

public interface SplashLoader {
    AdCallback load(SplashAd2 splashAd2, AdGroup adGroup);
}
