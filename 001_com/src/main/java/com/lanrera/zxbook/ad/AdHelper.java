package com.lanrera.zxbook.ad;

import com.lanrera.android.ad.base.config.AdConfigManager;
import com.lanrera.zxbook.ad.rewardvideo.RewardVideoAwardInfo;
import com.lanrera.zxbook.ad.rewardvideo.RewardVideoListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands reward video results to the screens waiting for them, and refreshes the ad rules once the
 * user has allowed ads (set when the splash first loads an ad).
 */
public class AdHelper {
    private static final AdHelper INSTANCE = new AdHelper();
    private final List<RewardVideoListener> rewardVideoListeners = new CopyOnWriteArrayList<>();
    private volatile boolean adPermission;

    public static AdHelper getInstance() {
        return INSTANCE;
    }

    public void addRewardVideoListener(RewardVideoListener listener) {
        rewardVideoListeners.add(listener);
    }

    public void removeRewardVideoListener(RewardVideoListener listener) {
        rewardVideoListeners.remove(listener);
    }

    public void notifyRewardVideoFinished(RewardVideoAwardInfo awardInfo, boolean rewardGranted, boolean adFailed) {
        for (RewardVideoListener listener : rewardVideoListeners) {
            listener.onRewardVideoFinished(awardInfo, rewardGranted, adFailed);
        }
    }

    public void setAdPermission(boolean adPermission) {
        this.adPermission = adPermission;
    }

    public void refreshAdConfig() {
        if (adPermission) {
            AdConfigManager.getInstance().refreshConfig(true);
        }
    }
}
