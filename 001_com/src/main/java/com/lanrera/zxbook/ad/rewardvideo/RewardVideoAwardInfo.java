/*
 * Plain result holder that RewardVideoActivity fills with the launch source and, after a
 * successful free-time claim, the granted amount and a received flag.
 */
package com.lanrera.zxbook.ad.rewardvideo;

/**
 * Desc : 广告领奖信息
 */
public class RewardVideoAwardInfo {

    public String source;
    /**
     * 奖励时间
     */
    public int awardTime;
    /**
     * 是否领取成功
     */
    public boolean hasReceive;

    @Override
    public String toString() {
        return "RewardVideoAwardInfo{" +
                "source='" + source + '\'' +
                ", awardTime=" + awardTime +
                ", hasReceive=" + hasReceive +
                '}';
    }
}
