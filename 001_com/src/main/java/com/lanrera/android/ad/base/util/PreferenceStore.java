/*
 * Process-wide singleton around one private SharedPreferences file that stores and reads long
 * values. It is created eagerly the first time the class is used.
 */
package com.lanrera.android.ad.base.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanrera.android.util.AppHelper;

public class PreferenceStore {

    private SharedPreferences preferences;

    /**
     * The constructor runs when the class is first used, so AppHelper must already be able to
     * supply a Context at that point.
     */
    private static PreferenceStore instance = new PreferenceStore();

    private PreferenceStore() {
        preferences = AppHelper.getContext().getSharedPreferences("ZxAdLogger", Context.MODE_PRIVATE);
    }

    public static PreferenceStore getInstance() {
        return instance;
    }

    public boolean putLong(String key, long value) {
        checkInitialized();
        // commit writes synchronously and returns whether the write succeeded.
        return preferences.edit().putLong(key, value).commit();
    }

    public long getLong(String key) {
        checkInitialized();
        // A key that was never written reads as 0.
        return preferences.getLong(key, 0L);
    }

    private void checkInitialized() {
        if (preferences == null) {
            throw new RuntimeException("mSharedPreferences is null, please call the init");
        }
    }
}
