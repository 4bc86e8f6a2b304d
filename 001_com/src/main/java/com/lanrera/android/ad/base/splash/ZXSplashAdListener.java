/*
 * Defines the callbacks a splash ad sends on top of the common AdListener events: dismissed,
 * skipped, time over, and a click that carries a slot id.
 */
package com.lanrera.android.ad.base.splash;

import android.support.annotation.Keep;

import com.lanrera.android.ad.base.AdListener;

/**
 * 开屏广告事件监听
 */
@Keep
public interface ZXSplashAdListener extends AdListener {

    /**
     * 广告展示结束
     */
    void onADDismissed();

    /**
     * 广告跳过
     */
    void onAdSkip();

    /**
     * 广告展示结束
     */
    void onAdTimeOver();

    /**
     * ZXSplashAdListenerWrapper passes the slot id through unchanged.
     */
    void onSelfAdClicked(String slotId);
}
