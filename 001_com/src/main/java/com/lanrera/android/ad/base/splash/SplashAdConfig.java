/*
 * Holds the settings for one splash ad request: the view group to show the ad in, a timeout, and
 * the width and height the ad is expected to have. Callers fill it through the setters before it
 * is handed to a SplashAdLoader, and getType always reports SPLASH so shared code can tell it
 * apart from other ad configs.
 */
package com.lanrera.android.ad.base.splash;

import android.support.annotation.Keep;
import android.view.ViewGroup;

import com.lanrera.android.ad.base.BaseAdConfig;
import com.lanrera.android.ad.base.config.AdType;

/**
 * 开屏广告相关配置
 */
@Keep
public class SplashAdConfig extends BaseAdConfig {

    private static final long DURATION_ERROR = 2000L;

    /**
     * Container the splash ad is shown in; it stays null until setContainer is called.
     */
    private ViewGroup mContainer;
    private int mTimeout;

    /**
     * 广告期望的宽度
     */
    private int mExpectWidth;
    /**
     * 广告期望的高度
     */
    private int mExpectHeight;
    private long mFirstAdTime = System.currentTimeMillis();

    public ViewGroup getContainer() {
        return mContainer;
    }

    public void setContainer(ViewGroup container) {
        mContainer = container;
    }

    public int getTimeout() {
        return mTimeout;
    }

    public void setTimeout(int timeout) {
        mTimeout = timeout;
    }

    /**
     * Final, so a subclass cannot report any type but SPLASH.
     */
    @Override
    public final AdType getType() {
        return AdType.SPLASH;
    }

    public int getExpectWidth() {
        return mExpectWidth;
    }

    public void setExpectWidth(int expectWidth) {
        mExpectWidth = expectWidth;
    }

    public int getExpectHeight() {
        return mExpectHeight;
    }

    public void setExpectHeight(int expectHeight) {
        mExpectHeight = expectHeight;
    }
}
