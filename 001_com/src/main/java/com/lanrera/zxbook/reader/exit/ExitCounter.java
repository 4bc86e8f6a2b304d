/*
 * Keeps per-book exit-popup counts under one key of the shared preferences file sp_counter, stored
 * as JSON that maps a book id to its count and creation time. The constructor loads the map and
 * drops entries older than 90 days. increment bumps a count and rewrites the whole map, while
 * getCount only reads it. Entries expire 90 days after they were created, however often they were
 * incremented, so a book's count starts again from 0 after the next load past that age.
 */
package com.lanrera.zxbook.reader.exit;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.lanrera.android.util.JsonUtil;
import com.lanrera.android.util.TimeUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 阅读退出弹窗计数
 */
public class ExitCounter {

    /**
     * Loaded once, in the constructor. Expiry is checked only there, so an entry that ages past 90
     * days while this instance lives is kept until the next load.
     */
    Map<String, CounterEntry> counters;
    /*计数在sp中存储的key*/
    String spKey;
    Context context;

    public ExitCounter(Context context, String spKey) {
        this.spKey = spKey;
        this.context = context;
        load(spKey);
    }

    /*从sp读取计数信息，可能为空，过期项会被移除*/
    private void load(String spKey) {
        SharedPreferences sp = context.getSharedPreferences("sp_counter", 0);
        Map<String, CounterEntry> data = JsonUtil.fromJsonType(sp.getString(spKey, ""), new TypeToken<HashMap<String, CounterEntry>>() {
        }.getType());
        if (data == null) {
            data = new HashMap<>();
        }
        removeExpired(data);
        this.counters = data;
    }

    private void removeExpired(Map<String, CounterEntry> data) {
        Iterator<Map.Entry<String, CounterEntry>> iterator = data.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, CounterEntry> entry = iterator.next();
            if (entry.getValue().isExpired()) {
                iterator.remove();
            }
        }
    }

    private void save() {
        SharedPreferences sp = context.getSharedPreferences("sp_counter", 0);
        sp.edit().putString(spKey, JsonUtil.toJson(counters)).apply();
    }

    public int getCount(String bookId) {
        // An entry created by a read lives in memory only; it is written out on the next
        // increment.
        CounterEntry entry = getOrCreateEntry(bookId);
        return entry.count;
    }

    public int increment(String bookId) {
        CounterEntry entry = getOrCreateEntry(bookId);
        entry.count++;
        save();
        return entry.count;
    }

    private CounterEntry getOrCreateEntry(String bookId) {
        CounterEntry entry = counters.get(bookId);
        if (entry == null) {
            entry = new CounterEntry();
            counters.put(bookId, entry);
        }
        return entry;
    }

    private static class CounterEntry {

        /**
         * The short JSON keys v and t are what the stored data uses, so changing them loses the
         * counts already saved.
         */
        @SerializedName("v")
        public int count;

        @SerializedName("t")
        public long timestamp;

        public CounterEntry() {
            this.timestamp = TimeUtil.currentTimeMillis();
        }

        public boolean isExpired() {
            return timestamp < System.currentTimeMillis() - TimeUnit.DAYS.toMillis(90);
        }
    }
}
