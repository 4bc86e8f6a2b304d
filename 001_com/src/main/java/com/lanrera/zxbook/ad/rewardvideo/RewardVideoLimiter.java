/*
 * Enforces a one-minute gap between rewarded videos on the Vivo channel through one shared
 * instance. recordWatch stores in preferences the time when the gap ends. checkCooldownAndNotify
 * compares that time with now and may show a toast. On other channels recordWatch writes nothing
 * and the check always returns false.
 */
package com.lanrera.zxbook.ad.rewardvideo;

import com.lanrera.android.util.TimeUtil;
import com.lanrera.android.util.ToastUtil;
import com.lanrera.zxbook.common.BuildFlags;
import com.lanrera.zxbook.utils.PreferenceUtil;

import java.util.Locale;

/**
 * Desc : 激励视频限频，Vivo渠道每分钟只能观看激励视频1次
 */
public class RewardVideoLimiter {

    private static RewardVideoLimiter instance = new RewardVideoLimiter();

    private RewardVideoLimiter() {
    }

    public static RewardVideoLimiter getInstance() {
        return instance;
    }

    /**
     * 记录当前时间戳+1min
     */
    public void recordWatch() {
        if (BuildFlags.isVivoChannel) {
            // Stores the end of the window, not the watch time: a watch at 1,000,000 ms stores
            // 1,060,000.
            PreferenceUtil.putLong("vivo_reward_video_time", TimeUtil.currentTimeMillis() + 60000L);
        }
    }

    public long getWatchCooldown() {
        return PreferenceUtil.getLong("vivo_reward_video_time");
    }

    public boolean checkCooldown(boolean okToast) {
        return checkCooldownAndNotify(okToast, true);
    }

    public boolean checkCooldownAndNotify(boolean okToast, boolean failToast) {
        if (!BuildFlags.isVivoChannel) {
            return false;
        }
        long watchCooldown = getWatchCooldown();
        long cooldown = watchCooldown - TimeUtil.currentTimeMillis();
        // A positive value means the gap is still running. With 1,060,000 stored and now at
        // 1,030,000, the method returns true, and the detailed toast shows 30 seconds.
        if (cooldown > 0) {
            if (failToast) {
                // failToast controls whether any toast appears, and okToast picks the message with
                // seconds over the generic one.
                if (okToast) {
                    ToastUtil.showShortToast(String.format(Locale.CHINA, "您刚刚看过视频啦，请%ds后再来吧", cooldown / 1000));
                } else {
                    ToastUtil.showShortToast("您刚刚看过啦，请稍后重试");
                }
            }
            return true;
        }
        return false;
    }

}
