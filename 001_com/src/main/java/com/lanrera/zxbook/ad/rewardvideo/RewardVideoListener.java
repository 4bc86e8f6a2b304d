/*
 * Callback contract receiving a reward video's award info and its granted and failed flags.
 */
package com.lanrera.zxbook.ad.rewardvideo;

public interface RewardVideoListener {

    void onRewardVideoFinished(RewardVideoAwardInfo awardInfo, boolean isRewardGranted, boolean isAdFailed);
}
