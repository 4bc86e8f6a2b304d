/*
 * Keeps one shared copy of the ad rule configuration and counts how often each ad is shown per
 * day, storing both in SharedPreferences. refreshConfig runs a fetch in the background, and
 * forceUpdateConfig blocks on the same fetch when the cache is missing or older than a day. Both
 * paths go through createUpdateObservable, which saves the server list as JSON, sets adStatus from
 * the interstitial rule and updates the configLoaded and updating flags. getAdRuleConfig only
 * reads the cache, so it returns null until some fetch has saved data. Show counts are keyed by
 * group id plus platform and are all wiped when the stored day changes.
 */
package com.lanrera.android.ad.base.config;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.AppHelper;
import com.lanrera.android.util.JsonUtil;
import com.lanrera.android.util.NetworkUtil;
import com.lanrera.network.ApiClient;
import com.lanrera.network.HttpResultBean;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

public class AdConfigManager {
    private static final AdConfigManager INSTANCE = new AdConfigManager();
    /**
     * Set only after a fetch succeeds; once true, refreshConfig returns early unless it is forced.
     */
    private volatile boolean configLoaded;
    /**
     * Set when a subscription starts and cleared on success or error, so refreshConfig does not
     * start a second fetch while one is running.
     */
    private volatile boolean updating;
    /**
     * Stays "unknown" until a fetch ends: "free" when no interstitial rule or group exists,
     * "no_free" otherwise, and "server_error" when the fetch fails.
     */
    private String adStatus = "info_flow_ad_unknown";
    private SharedPreferences showTimePrefs;
    private SharedPreferences configPrefs;

    private AdConfigManager() {
        showTimePrefs = AppHelper.getContext().getSharedPreferences("ad_show_time", Context.MODE_PRIVATE);
        configPrefs = AppHelper.getContext().getSharedPreferences("ad_config", Context.MODE_PRIVATE);
    }

    public static AdConfigManager getInstance() {
        return INSTANCE;
    }

    public String getAdStatus() {
        return adStatus;
    }

    /**
     * Treats a zero time as a different day, so a counter store that has never been stamped is
     * reset on first use. Days are compared as yyyyMMdd strings, so 23:59 and 00:01 of the next
     * day do not match.
     */
    private static boolean isSameDay(long time1, long time2) {
        if (time1 == 0 || time2 == 0) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        return TextUtils.equals(format.format(time1), format.format(time2));
    }

    /**
     * The result is ignored here because the observable saves the config itself, and errors are
     * only logged.
     */
    public void refreshConfig(boolean forceRequest) {
        if (configLoaded && !forceRequest) {
            return;
        }
        if (updating) {
            return;
        }
        createUpdateObservable().subscribe(new Consumer<List<AdRuleConfig>>() {
            @Override
            public void accept(List<AdRuleConfig> list) throws Exception {
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Logger2.debug("ZxAdLogger", "refreshConfig exception : " + throwable);
            }
        });
    }

    /**
     * 清除广告配置缓存
     */
    public void clearCache() {
        // Stamps the time as now, so the 24-hour age check in forceUpdateConfig will not trigger
        // again until a day has passed.
        configPrefs.edit().putString("data", "").putLong("time", System.currentTimeMillis()).apply();
    }

    /**
     * 缓存为空或超过一天时同步更新广告配置
     */
    public void forceUpdateConfig() {
        // With no network it returns at once and leaves the cache and adStatus as they are.
        if (!NetworkUtil.isNetworkAvailable(AppHelper.getContext())) {
            return;
        }
        long updateTime = configPrefs.getLong("time", 0);
        List<AdRuleConfig> cachedAdConfig = loadCachedConfig();
        // 24*60*60*1000 is 86,400,000 ms and fits in an int. When no time was ever saved,
        // updateTime is 0, so the elapsed time is huge and a fetch is always made.
        boolean afterUpdateTime = (System.currentTimeMillis() - updateTime) > 24 * 60 * 60 * 1000;
        if (cachedAdConfig == null || afterUpdateTime) {
            try {
                // toFuture().get() blocks the calling thread until the fetch on the io scheduler
                // finishes. Failures come out wrapped in an exception and are only logged, not
                // rethrown.
                createUpdateObservable().toFuture().get();
            } catch (Exception e) {
                Logger2.debug("ZxAdLogger", "forceUpdateConfig exception : ", e);
            }

        }
    }

    /**
     * Each subscription makes a new network request, because fromCallable runs the callable again
     * for every subscriber.
     */
    private Observable<List<AdRuleConfig>> createUpdateObservable() {
        return Observable.fromCallable(new Callable<List<AdRuleConfig>>() {
            @Override
            public List<AdRuleConfig> call() throws Exception {
                List<AdRuleConfig> list = fetchAdConfig();
                AdRuleConfig rule = findRuleConfig(PositionCode.interstitial, list);
                // Only the interstitial rule decides adStatus; the rules for other positions do
                // not affect it.
                if (rule == null || rule.adGroups == null || rule.adGroups.isEmpty()) {
                    adStatus = "info_flow_ad_free";
                } else {
                    adStatus = "info_flow_ad_no_free";
                }
                String json = JsonUtil.toJson(list);
                // commit writes synchronously, so the cache is saved before the list is emitted
                // and before a blocked forceUpdateConfig returns. If fetchAdConfig throws, this
                // line is never reached and the old cache stays.
                configPrefs.edit().putString("data", json).putLong("time", System.currentTimeMillis()).commit();
                Logger2.debug("ZxAdLogger", "getUpdateAdConfigObservable save config");
                return list;
            }
        }).subscribeOn(Schedulers.io()).doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disposable) throws Exception {
                updating = true;
            }
        }).doOnNext(new Consumer<List<AdRuleConfig>>() {
            @Override
            public void accept(List<AdRuleConfig> list) throws Exception {
                configLoaded = true;
                updating = false;
            }
        }).doOnError(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                updating = false;
                adStatus = "info_flow_ad_server_error";
            }
        });
    }

    public AdRuleConfig getAdRuleConfig(PositionCode positionCode) {
        List<AdRuleConfig> list = loadCachedConfig();
        if (list == null) {
            return null;
        }
        return findRuleConfig(positionCode, list);
    }

    @Nullable
    private AdRuleConfig findRuleConfig(PositionCode positionCode, List<AdRuleConfig> list) {
        for (AdRuleConfig ruleConfig : list) {
            if (ruleConfig.positionCode == positionCode) {
                return ruleConfig;
            }
        }
        return null;
    }

    private List<AdRuleConfig> fetchAdConfig() throws Exception {
        HttpResultBean<List<AdRuleConfig>> result = ApiClient.getInstance().getService(AdConfigService.class).getAdConfig();
        // Turns a non-success response into an exception so that doOnError sets the server_error
        // status.
        if (!result.isSuccess()) {
            throw new Exception(result.getMessage());
        }
        return result.getValue();
    }

    private List<AdRuleConfig> loadCachedConfig() {
        // null only when nothing has ever been written under "data".
        String data = configPrefs.getString("data", null);
        if (data == null) {
            return null;
        }
        return JsonUtil.fromJsonType(data, new com.google.gson.reflect.TypeToken<List<AdRuleConfig>>() {
        }.getType());
    }

    /**
     * 一个分组有特定数目的广告  每天要根据一个分组内各个广告的占比来控制广告的次数
     * 获取某组内某广告当天展示过的次数
     */
    public int getShowCount(AdGroup group, AdCode adCode) {
        // When the stored day differs from today, it clears the counts of every group, stamps
        // today and returns 0.
        long time = showTimePrefs.getLong("time", 0);
        long currentTime = System.currentTimeMillis();
        if (!isSameDay(time, currentTime)) {
            showTimePrefs.edit().clear().putLong("time", currentTime).apply();
            return 0;
        }
        // The key is the group id joined to the platform name with "_", for example a group id
        // ending in "_0_0" with CSJ gives "..._0_0_CSJ".
        String key = group.getId() + "_" + adCode.name();
        return showTimePrefs.getInt(key, 0);
    }

    /**
     * Null arguments are ignored. The time is stamped again on every call, so the day check in
     * getShowCount stays current.
     */
    public void recordShow(AdGroup adGroup, AdCode adCode) {
        if (adGroup == null || adCode == null) {
            return;
        }
        long time = showTimePrefs.getLong("time", 0);
        long currentTime = System.currentTimeMillis();
        String key = adGroup.getId() + "_" + adCode.name();
        // Read before the day check; on a new day this value is thrown away, the editor clears all
        // keys and the count restarts at 1.
        int count = showTimePrefs.getInt(key, 0);
        SharedPreferences.Editor editor = showTimePrefs.edit();
        if (!isSameDay(time, currentTime)) {
            editor.clear();
            count = 1;
        } else {
            count++;
        }
        editor.putLong("time", currentTime).putInt(key, count).apply();
    }
}
