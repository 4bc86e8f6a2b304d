/*
 * Request type for reward video ads, identified by the source name video.
 */
package com.lanrera.android.ad.base.reward;

import com.lanrera.android.ad.base.AdRequestBase;

public class RewardVideoAd2 extends AdRequestBase {

    @Override
    public final String getSourceName() {
        return "video";
    }
}
