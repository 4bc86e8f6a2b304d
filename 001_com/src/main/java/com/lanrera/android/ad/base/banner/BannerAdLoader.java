/*
 * Fixes the generic loader contract to BannerAdConfig and adds no members.
 */
package com.lanrera.android.ad.base.banner;

import android.support.annotation.Keep;

import com.lanrera.android.ad.base.IAdLoader;

@Keep
public interface BannerAdLoader extends IAdLoader<BannerAdConfig> {
}
