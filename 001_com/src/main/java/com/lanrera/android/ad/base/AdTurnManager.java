/*
 * Keeps a rotation index for each ad slot into an ad group's weighted items, held in memory and
 * mirrored to shared preferences with synchronous commits. updateIndex seeds the index from the
 * code the config picked. isOnTurn reports whether a slot has an index other than -1, and
 * selectAdCode advances the index and maps it to an item by its turns. All stored values are wiped
 * when isOnTurn first runs on a new calendar day.
 */
package com.lanrera.android.ad.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lanrera.android.ad.base.config.AdCode;
import com.lanrera.android.ad.base.config.AdGroup;
import com.lanrera.android.ad.base.config.Item;
import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.AppHelper;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AdTurnManager {
    /**
     * Created eagerly, and its field initializers open shared preferences through AppHelper, so
     * the application context must be available when the class first loads.
     */
    private static AdTurnManager instance = new AdTurnManager();

    /**
     * selectAdCode reads only this map, so a slot missing here starts from 0 even if preferences
     * hold a saved value.
     */
    private Map<ZxAdSlot, Integer> slotIndexes = new HashMap<>();


    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
    private SharedPreferences prefs = AppHelper.getContext().getSharedPreferences("ad_loader_config", Context.MODE_PRIVATE);
    /**
     * With no saved time this defaults to 0, which counts as a different day, so the first lookup
     * clears stale values and writes the current time.
     */
    private long lastConfigTime = prefs.getLong("last_ad_config_time", 0);

    private AdTurnManager() {

    }

    public static AdTurnManager getInstance() {
        return instance;
    }

    /**
     * 获取轮询序号
     */
    private int getSlotIndex(ZxAdSlot slot) {
        long currentTime = System.currentTimeMillis();
        if (!isSameDay(lastConfigTime, currentTime)) {
            Logger2.debug("ZxAdLogger", "not the sameDay getSlotIndex clear all adSlot : " + slot);
            //广告相关配置清除
            clearAll();
            saveLong("last_ad_config_time", currentTime);
            lastConfigTime = currentTime;
            //序号相关值清除
            slotIndexes.clear();
        }
        Integer index = slotIndexes.get(slot);
        if (index == null) {
            index = prefs.getInt(slot.name(), -1);
        }
        return index;
    }


    /**
     * Compares yyyyMMdd strings in the default time zone; a zero time on either side counts as a
     * different day.
     */
    private boolean isSameDay(long time1, long time2) {
        if (time1 == 0 || time2 == 0) {
            return false;
        }
        String day1 = dateFormat.format(time1);
        String day2 = dateFormat.format(time2);
        return TextUtils.equals(day1, day2);
    }

    @SuppressLint("ApplySharedPref")
    private void clearAll() {
        prefs.edit().clear().commit();
    }

    @SuppressLint("ApplySharedPref")
    private void saveInt(String slotKey, int index) {
        prefs.edit().putInt(slotKey, index).commit();
    }

    @SuppressLint("ApplySharedPref")
    private void saveLong(String key, long value) {
        prefs.edit().putLong(key, value).commit();
    }


    public boolean isOnTurn(ZxAdSlot slot) {
        int index = getSlotIndex(slot);
        return index != -1;
    }

    /**
     * The index is the sum of turns of the items before the matching code: with turns [2, 1] and
     * the second code it is 2. A code not in the group gives the total. If all turns sum to 0, the
     * slot is stored as -1, meaning not on turn.
     */
    public void updateIndex(ZxAdSlot slot, AdCode adCode, AdGroup adGroup) {
        if (adGroup != null) {
            int sum = 0;
            //当前转次
            int index = 0;
            for (Item item : adGroup.items) {
                if (adCode.equals(item.adCode)) {
                    break;
                }
                index += item.turns;
            }
            //总转次
            for (Item item : adGroup.items) {
                sum += item.turns;
            }
            if (sum > 0) {
                slotIndexes.put(slot, index);
                saveInt(slot.name(), index);
            } else {
                slotIndexes.put(slot, -1);
                saveInt(slot.name(), -1);
            }
        }
    }

    /**
     * Example with turns [2, 1], total 3: from index 0 a normal call moves to 1, the running count
     * reaches 1 at the first item, so that item is chosen and 1 is stored. The next call moves to
     * 2 and picks the second item. Then 3 wraps to 0 and the first item is picked again.
     */
    public AdCode selectAdCode(ZxAdSlot slot, boolean retry, boolean skip, AdGroup adGroup) {
        if (adGroup == null) {
            return null;
        }
        List<Item> items = adGroup.items;
        if (items == null) {
            return null;
        }
        //获取当前调度
        Integer beforeIndex = slotIndexes.get(slot);
        if (beforeIndex == null) {
            beforeIndex = 0;
        }
        int total = 0;//总转次
        //遍历items获取总转次
        for (Item item : items) {
            total += item.turns;
        }
        // With no turns at all, the first item is returned and nothing is stored.
        if (total == 0) {
            return items.get(0).adCode;
        }
        Logger2.debug("ZxAdLogger", "AdLoaderHelper getAdCode" + " total : " + total + " slot : " + slot + " before index : " + beforeIndex + " retry : " + retry + " skip : " + skip);
        //重选或跳过时序号不前移
        int afterIndex = (retry || skip) ? beforeIndex : (beforeIndex + 1);
        afterIndex = afterIndex % total;//重置轮回
        Item lastItem = null;
        int count = -1;
        int i = 0;
        for (; i < items.size(); i++) {
            lastItem = items.get(i);
            count += lastItem.turns;
            if (count >= afterIndex) {
                break;
            }
        }
        // Skip takes the item after the matched one, wrapping to the first, and stores the first
        // position past the matched item's range. From stored 1 with turns [2, 1], it picks the
        // second item and stores 2.
        if (skip) {
            //跳过时改用下一个广告
            i++;
            int newI = i % items.size();
            lastItem = items.get(newI);
            count++;
            afterIndex = count % total;
            Logger2.debug("ZxAdLogger", " AdLoaderHelper getAdCode" + " skip i : " + i + " new I : " + newI + " realIndex : " + afterIndex);
        } else {
            Logger2.debug("ZxAdLogger", "AdLoaderHelper getAdCode" + " realIndex : " + afterIndex);
        }
        Logger2.debug("ZxAdLogger", "AdLoaderHelper getAdCode" + " afterIndex : " + afterIndex);
        slotIndexes.put(slot, afterIndex);
        //存储当前调度
        saveInt(slot.name(), afterIndex);
        return lastItem != null ? lastItem.adCode : AdCode.CSJ;
    }
}
