/*
 * Splash ad callbacks beyond the base ad events: skip, countdown end, dismissal, and a click on a
 * self-rendered ad along with its source.
 */
package com.lanrera.android.ad.base.splash;

import com.lanrera.android.ad.base.AdListener;

public interface SplashListener extends AdListener {
    /**
     * 跳过
     */
    void onAdSkip();

    /**
     * 倒计时结束
     */
    void onAdTimeOver();

    /**
     * 广告消失
     */
    void onAdDismissed();

    /**
     * 自渲染广告被点击事件
     */
    void onSelfAdClicked(String source);
}
