/*
 * Keeps on-device counts of how often promotional dialogs have been shown, so callers can limit
 * them per day, per group and in total. A single lazily created instance loads two records from a
 * private preferences file. One holds per-group counts that all reset together when the day
 * changes; the other holds a daily and a lifetime tally for each type key. Each record call
 * updates the counts in memory and then writes that whole record back as JSON. Daily reads check
 * the day first, so a count left from yesterday reads as zero.
 */
package com.lanrera.zxbook.view.recommenddialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.AppHelper;
import com.lanrera.android.util.DateUtil;
import com.lanrera.android.util.JsonUtil;
import com.lanrera.android.util.TimeUtil;
import com.lanrera.network.ServiceBean;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 推广弹窗的历史缓存工具
 */
public class RecommendDialogHistoryStorage {

    private static final String TAG = "RecommendDialogHistoryStorage";
    private static final String KEY_GROUP_DATA = "dialog_group_data";
    private static final String KEY_TYPE_DATA = "dialog_type_data";

    private static volatile RecommendDialogHistoryStorage instance;

    private SharedPreferences prefs;
    private boolean initialized = false;
    private DialogGroupData groupData;
    private DialogTypeData typeData;

    private RecommendDialogHistoryStorage() {
        prefs = AppHelper.getContext().getSharedPreferences("recommmend_dialog", Context.MODE_PRIVATE);
        load();
    }

    /**
     * The volatile field lets threads that already see an instance skip the lock. The second null
     * check inside the lock stops two threads from both building one.
     */
    static RecommendDialogHistoryStorage getInstance() {
        if (instance == null) {
            synchronized (RecommendDialogHistoryStorage.class) {
                if (instance == null) {
                    instance = new RecommendDialogHistoryStorage();
                }
            }
        }
        return instance;
    }

    private static long today() {
        return TimeUtil.getToday();
    }

    /**
     * The flag makes loading run once per instance. Both records are non-null afterwards because
     * each loader falls back to a fresh empty record.
     */
    private void load() {
        if (!initialized) {
            initialized = true;
            groupData = DialogGroupData.loadFromSp(prefs);
            typeData = DialogTypeData.load(prefs);
        }
    }


    /**
     * A null or empty key skips that counter, so a caller can record a type without a group, or a
     * group without a type.
     */
    void record(String groupKey, String typeKey) {
        if (!TextUtils.isEmpty(groupKey)) {
            groupData.plusCount(prefs, groupKey);
        }
        if (!TextUtils.isEmpty(typeKey)) {
            typeData.recordCount(prefs, typeKey);
        }

    }

    int getGroupCount(String groupKey) {
        // Resetting here makes the first read on a new day return 0 even before anything is
        // recorded. The reset reaches preferences only on the next group record.
        groupData.checkExpire();
        Integer integer = groupData.groupCountMap.get(groupKey);
        return integer != null ? integer : 0;
    }

    int getDailyCount(String typeKey) {
        DialogTypeCount count = typeData.counts.get(typeKey);
        if (count != null) {
            count.checkExpire(typeKey);
            return count.getDailyCount();
        }
        return 0;
    }

    /**
     * Unlike the daily count, the total is never reset by day. It keeps growing until the whole
     * entry is pruned as expired.
     */
    int getTotalCount(String typeKey) {
        DialogTypeCount count = typeData.counts.get(typeKey);
        if (count != null) {
            return count.getTotalCount();
        }
        return 0;
    }

    static class DialogTypeData {
        Map<String, DialogTypeCount> counts;

        @NonNull
        static DialogTypeData load(SharedPreferences prefs) {
            DialogTypeData typeData = new DialogTypeData();
            String oldDataString = prefs.getString(KEY_TYPE_DATA, "");
            //noinspection ConstantConditions
            typeData.counts = JsonUtil.fromJsonType(oldDataString, new TypeToken<HashMap<String, DialogTypeCount>>() {
            }.getType());
            // If parsing yields no map, an empty one is used so later lookups and puts need no
            // null check.
            if (typeData.counts == null) {
                typeData.counts = new HashMap<>();
            }
            return typeData;
        }

        void save(SharedPreferences prefs) {
            // clear expired history storage
            Iterator<Map.Entry<String, DialogTypeCount>> iterator = counts.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, DialogTypeCount> entry = iterator.next();
                if (entry.getValue().shouldRemove(entry.getKey())) {
                    iterator.remove();
                }
            }

            String data = JsonUtil.toJson(counts);
            Logger2.debug(TAG, "DialogTypeData save:" + data);
            prefs.edit().putString(KEY_TYPE_DATA, data).apply();
        }

        void recordCount(SharedPreferences prefs, String typeKey) {
            DialogTypeCount count = counts.get(typeKey);
            if (count == null) {
                count = new DialogTypeCount();
                counts.put(typeKey, count);
            }
            // A first record for a key creates an entry, so its daily and total counts both end at
            // 1.
            count.plusCount(typeKey);
            save(prefs);
        }

    }

    @ServiceBean
    static class DialogTypeCount {
        long createTime;
        long dailyTime;
        int dailyCount;
        int totalCount;

        DialogTypeCount() {
            this.createTime = System.currentTimeMillis();
            this.dailyTime = today();
        }

        boolean shouldRemove(String typeKey) {
            // An entry is pruned when it was created over 90 days ago and its day stamp is not
            // today. For example, an entry created 100 days ago and counted today survives this
            // save but is dropped on a later day.
            boolean expire1 = createTime < System.currentTimeMillis() - TimeUnit.DAYS.toMillis(90);
            boolean expire2 = dailyTime == today();
            if (expire1 && !expire2) {
                Logger2.debug(TAG, "DialogTypeCount expire, remove history key=" + typeKey + ",createTime:" + DateUtil.formatMillis(createTime, "yyyy-MM-dd"));
                return true;
            }
            return false;
        }

        void plusCount(String typeKey) {
            checkExpire(typeKey);
            dailyCount++;
            totalCount++;
        }

        void checkExpire(String typeKey) {
            // dailyTime holds the value of TimeUtil.getToday(), so any change in that value means
            // a new day. The daily tally then restarts at 0 while the total is kept.
            if (dailyTime != today()) {
                Logger2.debug(TAG, "DialogTypeCount expire: key=" + typeKey + ",old=" + DateUtil.formatMillis(dailyTime, "yyyy-MM-dd"));
                Logger2.info(TAG, "Reset dailyCount:value=" + dailyCount);
                dailyTime = today();
                dailyCount = 0;
            }
        }

        int getDailyCount() {
            return dailyCount;
        }

        int getTotalCount() {
            return totalCount;
        }
    }

    @ServiceBean
    static class DialogGroupData {
        long dailyTime;
        Map<String, Integer> groupCountMap;

        DialogGroupData() {
            groupCountMap = new HashMap<>();
            dailyTime = today();
        }

        void checkExpire() {
            if (dailyTime != today()) {
                Logger2.debug(TAG, "DialogGroupData expire: old=" + DateUtil.formatMillis(dailyTime, "yyyy-MM-dd"));
                dailyTime = today();
                groupCountMap.clear();
            }
        }

        @NonNull
        static DialogGroupData loadFromSp(SharedPreferences prefs) {
            String dataString = prefs.getString(KEY_GROUP_DATA, "");
            DialogGroupData groupData = JsonUtil.fromJsonType(dataString, new TypeToken<DialogGroupData>() {
            }.getType());
            if (groupData == null) {
                groupData = new DialogGroupData();
            }
            return groupData;
        }

        void saveToSp(SharedPreferences prefs) {
            String data = JsonUtil.toJson(this);
            Logger2.debug(TAG, "DialogGroupData save:" + data);
            prefs.edit().putString(KEY_GROUP_DATA, data).apply();
        }

        /**
         * The day is checked before adding, so a count left from an earlier day is cleared first.
         * For example, a group shown twice yesterday reads 1 after its first record today.
         */
        void plusCount(SharedPreferences prefs, String groupKey) {
            checkExpire();
            Integer count = groupCountMap.get(groupKey);
            if (count == null) {
                count = 0;
            }
            groupCountMap.put(groupKey, count + 1);

            saveToSp(prefs);
        }
    }

}
