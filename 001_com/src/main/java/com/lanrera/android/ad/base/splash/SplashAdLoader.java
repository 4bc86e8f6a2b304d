package com.lanrera.android.ad.base.splash;

import android.support.annotation.Keep;

import com.lanrera.android.ad.base.IAdLoader;

/**
 * 开屏广告加载
 */
@Keep
public interface SplashAdLoader extends IAdLoader<SplashAdConfig> {
}
