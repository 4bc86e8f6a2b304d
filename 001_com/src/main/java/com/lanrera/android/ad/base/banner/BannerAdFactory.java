/*
 * Builds an AdCallback for one banner request and ad group; AdManager2 holds one instance per
 * AdCode.
 */
package com.lanrera.android.ad.base.banner;

import com.lanrera.android.ad.base.AdCallback;
import com.lanrera.android.ad.base.config.AdGroup;

public interface BannerAdFactory {

    AdCallback createAd(BannerAd bannerAd, AdGroup group);
}
