/*
 * Loads an ad from a typed config and returns a handle that controls that request.
 */
package com.lanrera.android.ad.base;

import android.support.annotation.Keep;

@Keep
public interface IAdLoader<T extends IAdConfig> {
    /**
     * 按配置加载广告
     *
     * @return 广告请求
     */
    AdRequest load(T adConfig);
}
