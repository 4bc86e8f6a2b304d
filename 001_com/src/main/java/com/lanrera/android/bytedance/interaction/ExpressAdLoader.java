/*
 * Builds an interaction ad request from the caller's parameters and starts loading it through the
 * ByteDance SDK. It returns the ExpressAd that receives the load result.
 */
package com.lanrera.android.bytedance.interaction;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.lanrera.android.ad.base.AdCallback;
import com.lanrera.android.ad.base.config.AdGroup;
import com.lanrera.android.ad.base.d.InteractionAd;
import com.lanrera.android.ad.base.d.InteractionAdFactory;

public class ExpressAdLoader implements InteractionAdFactory {
    @Override
    public AdCallback createAd(InteractionAd params, AdGroup group) {
        String codeId = params.getFirstKey();
        // The width and height from params serve as both the expected template view size and the
        // accepted image size, and only one ad is requested.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId) //广告位id
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(params.getWidth(),params.getHeight()) //期望模板广告view的size
                .setImageAcceptedSize(params.getWidth(),params.getHeight())
                .build();
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(params.getActivity());
        // Creating the ExpressAd sends onAdRequest before the load call starts.
        ExpressAd ad = new ExpressAd(params);
        mTTAdNative.loadInteractionExpressAd(adSlot,ad);
        return ad;
    }
}
