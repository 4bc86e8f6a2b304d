/*
 * Coordinates the reading-time reward. It fetches state or claims a reward from the server, keeps
 * the latest state as JSON in preferences under one key, and tells listeners when a claim changes
 * it. Fetch and claim make network calls and are marked for worker threads, while listener
 * callbacks are posted to the UI thread. A claim merges into the cached state, so a deadline
 * stacks only if a fetch or an earlier claim has cached one. The class also opens the reward video
 * screen for two placements.
 */
package com.lanrera.zxbook.user.award;

import android.content.Context;
import android.support.annotation.WorkerThread;

import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.JsonUtil;
import com.lanrera.network.ApiClient;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.ad.rewardvideo.RewardVideoActivity;
import com.lanrera.zxbook.utils.PreferenceUtil;
import com.lanrera.zxbook.utils.ServerTimeUtil;
import com.lanrera.zxbook.utils.ThreadUtil;

import java.util.HashSet;
import java.util.Set;

public class AdAwardManager {
    /**
     * Created eagerly when the class loads, which also builds the API service at that moment.
     */
    private static AdAwardManager instance = new AdAwardManager();
    private final AdAwardApiService apiService;
    /**
     * A set, so adding the same listener twice keeps one entry; it is iterated on the UI thread
     * inside notifyListeners.
     */
    private Set<AdAwardListener> listeners;

    private AdAwardManager() {
        listeners = new HashSet<>();
        apiService = ApiClient.getInstance().getService(AdAwardApiService.class);

    }

    public static AdAwardManager getInstance() {
        return instance;
    }

    /**
     * 领取时长，服务端通过领取接口已添加时长，本地直接累加即可。
     */
    @WorkerThread
    public int receiveFreeTime() {
        // Any failure is logged and yields 0. That includes a null reply value: applyGain ignores
        // it, then reading seconds throws and is caught.
        try {
            HttpResultBean<AdAwardGainBean> result = apiService.receiveReadFreeTime();
            AdAwardGainBean gainBean = result.getValue();
            // Caching and notifying happen before the gained seconds are returned.
            applyGain(gainBean);
            return gainBean.seconds;
        } catch (Exception e) {
            Logger2.logDebug("AdAwardManager", e);
        }

        return 0;
    }

    /**
     * 保存领取结果到本地
     */
    public void applyGain(AdAwardGainBean gainBean) {
        // A null gain leaves the cache untouched and notifies nobody.
        if (gainBean == null) {
            return;
        }
        AdAwardBean awardBean = getCachedAward();
        if (awardBean == null) {
            awardBean = new AdAwardBean();
        }
        // The claimable count comes from the server reply and is not decremented locally.
        awardBean.canReceiveTimes = gainBean.canReceiveTimes;
        // New time stacks onto the stored deadline while it is still ahead, otherwise it starts
        // from server time now. E.g. deadline 1,000,000 ms plus 600 s gives 1,600,000 ms.
        long now = ServerTimeUtil.getServerTime();
        long baseDeadline = awardBean.deadline == null ? now : Math.max(awardBean.deadline, now);
        awardBean.deadline = baseDeadline + gainBean.seconds * 1000;
        // Caching also stamps saveTime with server time.
        cacheAward(awardBean);
        notifyListeners(awardBean);
    }

    public void openReadTimeVideo(Context context, String source) {
        RewardVideoActivity.start(context, "gain_read_time", source, null);
    }

    @WorkerThread
    public AdAwardBean loadReadFreeTime() {
        // Reads without asking the server to refresh its cache.
        return fetchReadFreeTime(false);
    }

    /**
     * 从服务端获取
     */
    @WorkerThread
    public AdAwardBean fetchReadFreeTime(boolean refreshCache) {
        try {
            // A successful reply replaces the whole cached state, deadline included. A null value
            // skips caching and returns null, and any exception also returns null and leaves the
            // cache as it was.
            HttpResultBean<AdAwardBean> result = apiService.getReadFreeTime(refreshCache);
            AdAwardBean value = result.getValue();
            cacheAward(value);
            return value;
        } catch (Exception e) {
            Logger2.logDebug("AdAwardManager", e);
        }
        return null;
    }

    private void cacheAward(AdAwardBean awardBean) {
        if (awardBean == null) {
            return;
        }
        try {
            // Stamped just before serialising, so isSaveToday reflects this very write.
            awardBean.saveTime = ServerTimeUtil.getServerTime();
            // A failure to serialise or store is logged and dropped; the caller still gets its
            // value.
            PreferenceUtil.putString("video_award", JsonUtil.toJson(awardBean));
        } catch (Exception e) {
            Logger2.logError("AdAwardManager", e);
        }
    }

    public AdAwardBean getCachedAward() {
        // Callers such as applyGain treat a null result as "nothing cached".
        String jsonString = PreferenceUtil.getString("video_award");
        return JsonUtil.fromJson(jsonString, AdAwardBean.class);
    }

    public void openCreditVideo(Context context, String source) {
        RewardVideoActivity.start(context, "reader_credit_earn", source, null);
    }

    public void addListener(AdAwardListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(AdAwardListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    public void notifyListeners(AdAwardBean awardBean) {
        // The live set is read when the posted task runs, so listeners added or removed in between
        // are taken into account.
        ThreadUtil.runOnUiThread(() -> {
            for (AdAwardListener listener : listeners) {
                listener.onAwardUpdated(awardBean);
            }
        });
    }
}
