/*
 * Receives the result of an ad load: the list of bindable ads on success, or an AdError2 on
 * failure.
 */
package com.talmetec.api2.ad;

import com.talmetec.api2.model.AdError2;
import com.talmetec.api2.common.AdCallback;

import java.util.List;

/**
 * 广告数据请求情况回调
 *
 */
public interface AdLoadListener2 extends AdCallback {
    /**
     * 广告物料加载成功
     */
    void onAdsLoaded(List<BindableAd> bindableAds);

    @Override
    void onError(AdError2 error);
}
