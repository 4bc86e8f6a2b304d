package com.lanrera.android.ad.base;

import android.support.annotation.Nullable;

/**
 * 广告事件监听
 */
public interface AdListener {
    /**
     * 广告执行了请求
     */
    void onAdRequest();

    /**
     * 广告请求成功
     */
    void onAdRequestSuccess(@Nullable AdCallback callback);

    /**
     * 广告请求失败
     */
    void onAdRequestError(int errorCode, String errorMsg, @Nullable AdCallback callback);

    /**
     * 广告点击回调
     */
    void onAdClicked();

    /**
     * 广告曝光回调
     */
    void onAdExposed();
}
