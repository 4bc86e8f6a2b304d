/*
 * Chooses which ad source serves a slot, either by rotating through configured turn weights or by
 * a weighted random draw over rates, after dropping sources that have reached their exposure cap.
 * A per-slot turn index is kept in memory and written through to private shared preferences. The
 * stored values are wiped once the calendar day changes, a check that runs when isOnTurn is
 * called. Request counters per slot and ad code are kept only in memory. One eagerly created
 * instance is shared through getInstance.
 */
package com.lanrera.android.ad.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.lanrera.android.ad.base.config.AdCode;
import com.lanrera.android.ad.base.config.AdGroup;
import com.lanrera.android.ad.base.config.AdRuleConfigManager;
import com.lanrera.android.ad.base.config.Item;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

@Keep
public class AdLoaderHelper {
    /**
     * Built when the class loads, so the app context from AppUtils must already be available at
     * that point.
     */
    private static AdLoaderHelper sInstance = new AdLoaderHelper();

    /**
     * Last turn index per slot, also committed under the slot's name; -1 means the slot has no
     * turn rotation.
     */
    private Map<ZxAdSlot, Integer> mSlotIndexMap = new HashMap<>();
    private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
    /**
     * Keyed by slot name followed by ad code name and never persisted.
     */
    private Map<String, Integer> mAdSlotRequestTimesMap = new HashMap<>();

    private static final String AD_LOADER_CONFIG_PREFERENCE_NAME = "ad_loader_config";
    private static final String LAST_AD_CONFIG_TIME = "last_ad_config_time";
    private SharedPreferences mPreferences;
    private long mLastTime;


    private AdLoaderHelper() {
        mPreferences = AppUtils.getContext().getSharedPreferences(AD_LOADER_CONFIG_PREFERENCE_NAME, Context.MODE_PRIVATE);
        // With no stored time, 0 is used, which counts as a different day, so the first lookup
        // clears stale values and stores the current time.
        mLastTime = mPreferences.getLong(LAST_AD_CONFIG_TIME, 0);
    }

    public static AdLoaderHelper getInstance() {
        return sInstance;
    }

    /**
     * Returns 0 on the first call for a slot and ad code pair and one more on each later call, so
     * the third call returns 2. A null slot always gives 0 and records nothing.
     */
    public int getRequestTimes(@Nullable ZxAdSlot slot, AdCode adCode) {
        if (slot == null) {
            return 0;
        }

        String key = slot.name() + adCode.name();
        Integer count = mAdSlotRequestTimesMap.get(key);
        Integer newCount = (count == null ? 0 : count + 1);
        mAdSlotRequestTimesMap.put(key, newCount);
        return newCount;
    }

    /**
     * Clearing the preferences also deletes the saved day stamp, so it is stored again right
     * after. The in-memory map is emptied too, so no index from the previous day survives. With no
     * in-memory entry, the committed value is read, defaulting to -1.
     */
    private int getSlotIndex(ZxAdSlot adSlot) {
        long currentTime = System.currentTimeMillis();
        if (!isSameDay(mLastTime, currentTime)) {
            Logger.d("ZxAdLogger", "not the sameDay getSlotIndex clear all adSlot : " + adSlot);
            clearAll();
            savePreference(LAST_AD_CONFIG_TIME, currentTime);
            mLastTime = currentTime;
            mSlotIndexMap.clear();
        }

        Integer index = mSlotIndexMap.get(adSlot);
        if (index == null) {
            return mPreferences.getInt(adSlot.name(), -1);
        } else {
            return index;
        }
    }

    /**
     * Compares the two times as yyyyMMdd strings, so 23:59 and 00:01 on the next day differ; a
     * zero time never counts as the same day.
     */
    private boolean isSameDay(long oldTime, long newTime) {
        if (oldTime == 0 || newTime == 0) {
            return false;
        }

        String oldDate = mSimpleDateFormat.format(oldTime);
        String newDate = mSimpleDateFormat.format(newTime);
        return TextUtils.equals(oldDate, newDate);
    }

    @SuppressLint("ApplySharedPref")
    private void clearAll() {
        mPreferences.edit().clear().commit();
    }

    @SuppressLint("ApplySharedPref")
    private void savePreference(String key, int value) {
        mPreferences.edit().putInt(key, value).commit();
    }

    @SuppressLint("ApplySharedPref")
    private void savePreference(String key, long value) {
        mPreferences.edit().putLong(key, value).commit();
    }

    /**
     * True once the slot has a non-negative index for the current day, either in memory or
     * committed; after a day change it reads false until an index is set again.
     */
    public boolean isOnTurn(ZxAdSlot adSlot) {
        return getSlotIndex(adSlot) != -1;
    }

    /**
     * Positions the rotation at the start of the given code's block: with turns [2, 3] and the
     * second code, the index becomes 2. If the code is not among the filtered items, the index
     * equals the total. If the total is 0, the slot is marked -1.
     */
    public void addIndex(ZxAdSlot adSlot, @NonNull AdCode adCode, AdGroup group) {
        if (group == null) {
            return;
        }

        List<Item> items = filterAdItemsByExposeLimit(group, adSlot);
        int total = 0;
        int beforeIndex = 0;
        for (Item item : items) {
            if (adCode.equals(item.adCode)) {
                break;
            }
            beforeIndex += item.turns;
        }
        //加一次总turns数
        for (Item item : items) {
            total += item.turns;
        }
        if (total > 0) {
            mSlotIndexMap.put(adSlot, beforeIndex);
            savePreference(adSlot.name(), beforeIndex);
        } else {
            mSlotIndexMap.put(adSlot, -1);
            savePreference(adSlot.name(), -1);
        }
    }

    /**
     * Advances the slot by one turn and returns the item whose block holds the new position,
     * reading only the in-memory index, which starts from 0 when absent. With turns [2, 3] the
     * total is 5, and a previous index of 1 gives afterIndex 2. turnIndex goes -1+2=1, below 2,
     * then 1+3=4, so the second item is returned and 2 is stored.
     */
    public @Nullable
    AdCode getAdCode(ZxAdSlot adSlot, AdGroup group) {
        if (group == null) {
            return null;
        }

        List<Item> items = filterAdItemsByExposeLimit(group, adSlot);
        if (items.size() == 0) {
            Logger.d("ZxAdLogger", "AdLoaderHelper AdBackupList getAdCode items is empty");
            return null;
        }

        Integer index = mSlotIndexMap.get(adSlot);
        int beforeIndex = index == null ? 0 : index;

        int total = 0;
        for (Item item : items) {
            total += item.turns;
        }

        // When every usable item has zero turns, rotation is switched off for the slot, but the
        // first item is still returned.
        if (total == 0) {
            Logger.d("ZxAdLogger", "AdLoaderHelper AdBackupList getAdCode total turns is 0, reset turn index");
            mSlotIndexMap.put(adSlot, -1);
            savePreference(adSlot.name(), -1);
            return items.get(0).adCode;
        }

        Logger.d("ZxAdLogger", "AdLoaderHelper AdBackupList getAdCode total : " + total + " slot : " + adSlot + " before index : " + beforeIndex);

        // The modulo keeps the position in 0..total-1, so after the last position the first item
        // comes round again.
        int afterIndex = (beforeIndex + 1) % total;
        int turnIndex = -1;
        Item matchItem = null;
        for (int i = 0; i < items.size(); i++) {
            matchItem = items.get(i);
            turnIndex += matchItem.turns;
            if (turnIndex >= afterIndex) {
                break;
            }
        }
        Logger.d("ZxAdLogger", "AdLoaderHelper AdBackupList getAdCode afterIndex : " + afterIndex + ", result = " + (matchItem != null ? matchItem.adCode : null));
        mSlotIndexMap.put(adSlot, afterIndex);
        savePreference(adSlot.name(), afterIndex);

        return matchItem != null ? matchItem.adCode : AdCode.CSJ;
    }

    public @Nullable
    AdCode getReplenishmentAdCode(AdGroup group) {
        // Returns the head of the replenishment list, or null when it is empty; removeAdCode
        // shrinks this list, so repeated calls walk through it.
        if (!group.isReplenishmentItemEmpty()) {
            return group.replenishmentItems.get(0).adCode;
        }
        return null;
    }

    /**
     * Removes only the first replenishment item with the given code, changing the group's own list
     * in place.
     */
    public void removeAdCode(@NonNull AdCode adCode, AdGroup group) {
        if (!group.isReplenishmentItemEmpty()) {
            Iterator<Item> iterator = group.replenishmentItems.iterator();
            while (iterator.hasNext()) {
                Item item = iterator.next();
                if (adCode.equals(item.adCode)) {
                    iterator.remove();
                    return;
                }
            }
        }
    }

    /**
     * 过滤出可用的广告配置（没有覆盖率超出限制，没有被停用）
     */
    @NonNull
    private List<Item> filterAdItemsByExposeLimit(AdGroup group, ZxAdSlot zxAdSlot) {
        // Items pass when they are under their exposure cap and carry either turns or a rate. If
        // none pass, the whole cached list is used instead, without this filtering.
        List<Item> items = new ArrayList<>();
        if (group.items != null) {
            for (Item item : group.items) {
                if (!isExposeOverLimit(group, item, zxAdSlot) && (item.turns > 0 || item.rate > 0)) {
                    items.add(item);
                }
            }
        }

        if (items.size() == 0 && group.cacheAllItems != null && group.cacheAllItems.size() > 0) {
            items.addAll(group.cacheAllItems);
            Logger.d("ZxAdLogger", "AdLoaderHelper AdBackupList filterAdItemsByExposeLimit use cacheAllItems, size = " + group.cacheAllItems.size());
        }
        return items;
    }

    /**
     * 是否超出覆盖率
     *
     * @param group 需要加载的广告内容
     * @param item  当前条目
     * @return true：超出限制，false：不超过限制
     */
    private boolean isExposeOverLimit(AdGroup group, Item item, ZxAdSlot adSlot) {
        // An exposes value of 0 or less means no cap; a source with exposes 3 is over its cap once
        // its show count reaches 3.
        int exposes = item.exposes;
        boolean overLimit = false;
        if (exposes > 0) {
            int showTime = AdRuleConfigManager.getInstance().getShowTime(group, item.adCode, adSlot);
            if (showTime >= exposes) {
                overLimit = true;
            }
            if (overLimit) {
                Logger.d("ZxAdLogger", "AdLoaderHelper AdBackupList expose over limit:" + item);
            }
        }
        return overLimit;
    }

    /**
     * 根据比例进行广告平台筛选
     *
     * @param group 需要加载的广告内容
     * @return 当前设置的广告平台
     */
    public AdCode getAdCodeByRate(AdGroup group, ZxAdSlot adSlot) {
        List<Item> groupItems = filterAdItemsByExposeLimit(group, adSlot);
        int totalRate = getTotalRate(groupItems);
        if (totalRate > 0) {
            // Draws from 0 to totalRate-1 and picks the first item whose running sum exceeds the
            // draw. With rates [30, 70] and a draw of 45, the sum goes to 30, not above 45, then
            // to 100, so the second item wins. Items with rate 0 can never be picked, and null
            // comes back when the total is 0.
            int random = new Random().nextInt(totalRate);
            int accountRate = 0;
            for (Item item : groupItems) {
                accountRate += item.rate;
                if (random < accountRate) {
                    Logger.d("ZxAdLogger", "AdLoaderHelper AdBackupList getAdCodeByRate: random = " + random + ", totalRate = " + totalRate + ",result = " + item.adCode);
                    return item.adCode;
                }
            }
        } else {
            Logger.d("ZxAdLogger", "AdLoaderHelper AdBackupList getAdCodeByRate totalRate == 0");
        }

        return null;
    }

    /**
     * 计算总的分发率
     */
    private int getTotalRate(@NonNull List<Item> items) {
        int totalRate = 0;
        for (Item item : items) {
            totalRate += item.rate;
        }
        return totalRate;
    }
}
