package com.talmetec.sdk.view.handler.api2.feedlist;

import com.talmetec.api2.ad.BindableAd;
import com.talmetec.sdk.service.ad.entity.AdResponse;

/**
 * The native ad handed out for requests with ESP bit 16; it behaves as Api2NativeAdData.
 */
public class EspApi2NativeAdData extends Api2NativeAdData {
    public EspApi2NativeAdData(BindableAd ad, AdResponse adResponse) {
        super(ad, adResponse);
    }
}
