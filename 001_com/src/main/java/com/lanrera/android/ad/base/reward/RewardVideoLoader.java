/*
 * Loads a reward video request against the given ad group and returns an AdCallback for it.
 */
package com.lanrera.android.ad.base.reward;

import com.lanrera.android.ad.base.AdCallback;
import com.lanrera.android.ad.base.config.AdGroup;

public interface RewardVideoLoader {
    AdCallback load(RewardVideoAd2 rewardVideoAd2, AdGroup adGroup);
}
