/*
 * Builds a reward-video request with a fixed accepted image size, an empty user id and an
 * orientation value chosen by the landscape flag. It then starts loading with a RewardVideoAd2 as
 * the listener and returns that object.
 */
package com.lanrera.android.bytedance.reward;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.lanrera.android.ad.base.AdCallback;
import com.lanrera.android.ad.base.config.AdGroup;
import com.lanrera.android.ad.base.reward.RewardVideoLoader;

public class RewardVideoAdLoader implements RewardVideoLoader {
    @Override
    public AdCallback load(com.lanrera.android.ad.base.reward.RewardVideoAd2 params, AdGroup group) {
        // The isLandscape() flag selects the orientation value requested below.
        boolean land = params.isLandscape();
        String firstKey = params.getFirstKey();
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(firstKey)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setUserID("")//用户id
                .setOrientation(land ? 2 : 1)//期望视频的播放方向
                .build();


        // The constructor sends onAdRequest before loading begins, and the same object is returned
        // so the caller can release it later.
        RewardVideoAd2 ad2 = new RewardVideoAd2(params);
        TTAdSdk.getAdManager().createAdNative(params.getActivity()).loadRewardVideoAd(adSlot, ad2);
        return ad2;
    }
}
