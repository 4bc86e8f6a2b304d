/*
 * Keeps the ad placement rule list fetched from the server and per-day exposure counts, each in
 * its own SharedPreferences file. A refresh runs the server call inside a Callable that caches the
 * list as JSON with its fetch time and sets the info-flow state, while callbacks on the chain
 * track in-progress and success flags so updateConfig can skip repeats. getAdConfig reads only the
 * cached JSON, so it returns null until a fetch has stored data. Exposure counts share one stored
 * day stamp, and reading or adding on a new day wipes every count first.
 */
package com.lanrera.android.ad.base.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.lanrera.android.ad.base.ZxAdSlot;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.android.util.JsonUtil;
import com.lanrera.android.utils.NetworkUtils;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;

import io.reactivex.b.b_2;
import io.reactivex.d.e;
import io.reactivex.f_2;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * 广告规则配置管理，使用SharedPreferences缓存广告列表和展示次数；
 * 展示次数按AdGroup.id、广告位和adCode保存，每天重置一次
 */
@Keep
public class AdRuleConfigManager {
    private static final String KEY_DATA = "data";
    private static final String KEY_TIME = "time";
    private static final String AD_SHOT_TIME_PREFERENCE_NAME = "ad_show_time";
    private static final String AD_CONFIG_PREFERENCE_NAME = "ad_config";
    private static final AdRuleConfigManager ourInstance = new AdRuleConfigManager();
    public static final String INFO_FLOW_AD_UNKNOWN = "info_flow_ad_unknown";
    public static final String INFO_FLOW_AD_FREE = "info_flow_ad_free";
    public static final String INFO_FLOW_AD_NO_FREE = "info_flow_ad_no_free";
    public static final String INFO_FLOW_AD_SERVER_ERROR = "info_flow_ad_server_error";
    /**
     * Starts unknown; a fetch sets free or no-free, and a failed refresh sets server error.
     */
    private String mInfoFlowAdState = INFO_FLOW_AD_UNKNOWN;

    /**
     * Holds KEY_TIME (the time of the last count write or reset) and one int per count key, so
     * clearing it wipes every count at once.
     */
    private SharedPreferences mShowTimePreference = AppUtils.getContext().getSharedPreferences(AD_SHOT_TIME_PREFERENCE_NAME, Context.MODE_PRIVATE);
    private SharedPreferences mAdConfigPreference = AppUtils.getContext().getSharedPreferences(AD_CONFIG_PREFERENCE_NAME, Context.MODE_PRIVATE);
    /**
     * Set only by the success callback and never reset here, so after one success
     * updateConfig(false) does nothing.
     */
    private volatile boolean mRefreshSuccess;
    /**
     * Raised when the refresh chain is subscribed to and lowered by the success or error callback.
     */
    private volatile boolean mRefreshing;

    public static AdRuleConfigManager getInstance() {
        return ourInstance;
    }

    private AdRuleConfigManager() {
    }

    /**
     * 信息流广告状态
     */
    public String getInfoFlowAdState() {
        return mInfoFlowAdState;
    }

    /**
     * Compares calendar dates as yyyyMMdd strings in the default time zone, so 23:59 and 00:01 the
     * next day differ although only two minutes apart; a zero on either side, as when no time was
     * ever stored, counts as a different day.
     */
    private static boolean isSameDay(long preTime, long recentTime) {
        if (preTime == 0 || recentTime == 0) {
            return false;
        }

        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        String formatString1 = simpleDateFormat.format(preTime);
        String formatString2 = simpleDateFormat.format(recentTime);
        return TextUtils.equals(formatString1, formatString2);
    }

    public void updateConfig() {
        updateConfig(false);
    }

    public void updateConfig(boolean forceUpdate) {
        // A forced call still returns early if a refresh is already running.
        if (mRefreshSuccess && !forceUpdate) {
            return;
        }

        if (mRefreshing) {
            return;
        }

        getUpdateAdConfigObservable().h();
    }

    /**
     * 清除广告缓存
     */
    public void clearConfig() {
        // Stores an empty string instead of removing the key and stamps the current time, so the
        // 24-hour age check in forceUpdateConfig counts from this clear.
        mAdConfigPreference.edit().putString(KEY_DATA, "").putLong(KEY_TIME, System.currentTimeMillis()).apply();
    }

    public void forceUpdateConfig() {
        if (!NetworkUtils.isOnline(AppUtils.getContext())) {
            return;
        }

        long preUpdateConfigTime = mAdConfigPreference.getLong(KEY_TIME, 0);
        List<AdRuleConfig> preAdRuleConfigList = getAdConfigListFromCache();
        // True when the last fetch or clear is more than 86,400,000 ms (24 hours) old; with no
        // stored time the difference is the whole epoch time, so it is true.
        boolean enableRefreshConfig = System.currentTimeMillis() - preUpdateConfigTime > 24 * 60 * 60 * 1000;
        if (preAdRuleConfigList == null || enableRefreshConfig) {
            try {
                // 无缓存或超过24小时时同步更新广告信息
                getUpdateAdConfigObservable().d().get();
            } catch (Exception e) {
                // Failures, including a server rejection, are only logged, and the cache keeps
                // whatever it held before.
                Logger.d("ZxAdLogger", "forceUpdateConfig exception : ", e);
            }
        }
    }

    private f_2<List<AdRuleConfig>> getUpdateAdConfigObservable() {
        return f_2.a(new Callable<List<AdRuleConfig>>() {
            @Override
            public List<AdRuleConfig> call() throws Exception {
                return fetchAndCacheAdConfig();
            }

            public List<AdRuleConfig> fetchAndCacheAdConfig() throws Exception {
                // 获取广告信息
                List<AdRuleConfig> list = getAdConfigListFromServer();
                // The interstitial entry decides the info-flow state: non-empty adGroups means
                // no-free, while a missing entry or empty groups means free.
                AdRuleConfig adRuleConfig = getAdRuleConfig(PositionCode.interstitial, list);
                if (adRuleConfig != null && adRuleConfig.adGroups != null && !adRuleConfig.adGroups.isEmpty()) {
                    mInfoFlowAdState = INFO_FLOW_AD_NO_FREE;
                } else {
                    mInfoFlowAdState = INFO_FLOW_AD_FREE;
                }
                String json = JsonUtil.toJson(list);
                // commit finishes the write before returning, so getAdConfig sees the new list as
                // soon as this method returns.
                mAdConfigPreference.edit()
                        .putString(KEY_DATA, json)
                        .putLong(KEY_TIME, System.currentTimeMillis())
                        .commit();
                Logger.d("ZxAdLogger", "getUpdateAdConfigObservable save config");
                return list;
            }
        }).b(io.reactivex.g.a_2.b()).c(new e<b_2>() {
            @Override
            public void a(b_2 disposable) throws Exception {
                mRefreshing = true;
            }
        }).b(new e<List<AdRuleConfig>>() {
            @Override
            public void a(List<AdRuleConfig> adRuleConfigs) throws Exception {
                mRefreshSuccess = true;
                mRefreshing = false;
            }
        }).a(new e<Throwable>() {
            @Override
            public void a(Throwable throwable) throws Exception {
                mRefreshing = false;
                // Any failure in the fetch, including the exception thrown for an unsuccessful
                // response, ends here.
                mInfoFlowAdState = INFO_FLOW_AD_SERVER_ERROR;
            }
        });
    }

    /**
     * 获取缓存中的广告配置
     */
    public AdRuleConfig getAdConfig(PositionCode positionCode) {
        List<AdRuleConfig> adRuleConfigs = getAdConfigListFromCache();
        if (adRuleConfigs == null) {
            return null;
        }
        return getAdRuleConfig(positionCode, adRuleConfigs);
    }

    @Nullable
    private AdRuleConfig getAdRuleConfig(PositionCode positionCode, List<AdRuleConfig> adRuleConfigs) {
        for (AdRuleConfig config : adRuleConfigs) {
            // Matches by identity, and the first matching entry wins if the list holds duplicates.
            if (config.positionCode == positionCode) {
                return config;
            }
        }
        return null;
    }

    private List<AdRuleConfig> getAdConfigListFromServer() throws Exception {
        HttpResultBean<List<AdRuleConfig>> value = ApiServiceFactory.getInstance().create(AdConfigService.class).getAdConfig();
        if (value.isSuccess()) {
            return value.getValue();
        } else {
            // A non-success response becomes an exception carrying the server message, which the
            // refresh chain's error callback turns into the server-error state.
            throw new Exception(value.getMessage());
        }
    }

    private List<AdRuleConfig> getAdConfigListFromCache() {
        String json = mAdConfigPreference.getString(KEY_DATA, null);
        // Null only when nothing was ever stored; the empty string written by clearConfig is
        // passed on to the parser.
        if (json == null) {
            return null;
        }
        return JsonUtil.fromJson(json, new com.google.gson.b.a_2<List<AdRuleConfig>>() {
        }.b());
    }

    /**
     * 获取曝光次数
     */
    public int getShowTime(AdGroup adGroup, AdCode adCode, ZxAdSlot adSlot) {
        long time = mShowTimePreference.getLong(KEY_TIME, 0);
        long s = System.currentTimeMillis();
        // A new day, or no stored time, clears all counts and stamps now, so the first read of a
        // day returns 0.
        if (!isSameDay(time, s)) {
            // 跨天重置
            mShowTimePreference.edit()
                    .clear()
                    .putLong(KEY_TIME, s)
                    .apply();
            return 0;
        }

        String key = getShowTimeKey(adGroup, adCode, false, adSlot);
        String key2 = getShowTimeKey(adGroup, adCode, true, adSlot);
        // Both keys are null when adGroup or adCode is null, which gives 0.
        if (key != null && key2 != null) {
            // Counts from addShowTime and addLocalShowTime are stored under separate keys and the
            // larger is used, so 2 and 3 give 3.
            return Math.max(mShowTimePreference.getInt(key, 0),
                    mShowTimePreference.getInt(key2, 0));
        }
        return 0;
    }

    /**
     * 添加一次曝光
     */
    public void addShowTime(AdGroup adGroup, AdCode adCode, ZxAdSlot adSlot) {
        addShowTimeInner(adGroup, adCode, false, adSlot);
    }

    /**
     * 添加一次本地曝光
     */
    public void addLocalShowTime(AdGroup adGroup, AdCode adCode, ZxAdSlot adSlot) {
        addShowTimeInner(adGroup, adCode, true, adSlot);
    }

    private void addShowTimeInner(AdGroup adGroup, AdCode adCode, boolean isLocal, ZxAdSlot adSlot) {
        String key = getShowTimeKey(adGroup, adCode, isLocal, adSlot);
        if (key != null) {
            long time = mShowTimePreference.getLong(KEY_TIME, 0);
            long s = System.currentTimeMillis();
            int showCount = mShowTimePreference.getInt(key, 0);
            SharedPreferences.Editor edit = mShowTimePreference.edit();
            // On a new day every key is wiped before this count is written, so it restarts at 1
            // even if the stored value was 5.
            if (!isSameDay(time, s)) {
                // 跨天重置
                edit.clear();
                showCount = 1;
            } else {
                showCount++;
            }
            Logger.d("ZxAdLogger", "AdRuleConfigManager AdBackupList exposed count change:" + key + " = " + showCount);
            // KEY_TIME is refreshed on each add, so the day check always compares against the
            // latest write.
            edit.putLong(KEY_TIME, s)
                    .putInt(key, showCount)
                    .apply();
        }
    }

    @Nullable
    private String getShowTimeKey(AdGroup adGroup, AdCode adCode, boolean isLocal, ZxAdSlot adSlot) {
        if (adGroup == null || adCode == null) {
            return null;
        }

        // Joins group id, slot text and code name with underscores, so id 7 gives 7_<slot>_<code>;
        // a null adSlot becomes the text null, and local counts add a _local suffix.
        String key = adGroup.getId() + "_" + adSlot + "_" + adCode.name();
        if (isLocal) {
            key += "_local";
        }
        return key;
    }
}
