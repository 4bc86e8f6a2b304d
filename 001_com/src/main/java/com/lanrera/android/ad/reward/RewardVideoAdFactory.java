/*
 * Starts a reward video request for the RewardVideoAd2's first key, sound off and an empty user
 * ID. It returns the handler that receives the SDK events. The ad group is unused.
 */
package com.lanrera.android.ad.reward;

import com.talmetec.sdk.client.AdRequest;
import com.lanrera.android.ad.base.config.AdGroup;
import com.lanrera.android.ad.base.AdCallback;
import com.lanrera.android.ad.base.reward.RewardVideoLoader;
import com.lanrera.android.ad.base.reward.RewardVideoAd2;
import com.lanrera.android.ad.base.reward.RewardVideoListener;

public class RewardVideoAdFactory implements RewardVideoLoader {

    @Override
    public AdCallback load(RewardVideoAd2 videoAd2, AdGroup adGroup) {
        String codeId = videoAd2.getFirstKey();
        RewardVideoAdHandler handler = new RewardVideoAdHandler((RewardVideoListener) videoAd2.getListener());
        AdRequest adRequest = new AdRequest.Builder(videoAd2.getActivity())
                .setCodeId(codeId)
                .appendParameter("com.sdk.key.ESP", 262144)
                .setVolumnOn(false)
                .setUserID("")
                .build();
        // The handler exists before the load starts, so it can receive callbacks at once. It keeps
        // the returned request so that release can recycle it.
        handler.setRequest(adRequest.loadRewardVideoAd(handler));
        return handler;
    }
}
