/*
 * Static wrappers around one private SharedPreferences file named "zxbook", used for reading,
 * writing and removing single keys.
 */
package com.lanrera.zxbook.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanrera.android.util.AppHelper;

public class PreferenceUtil {

    /**
     * Opened once, when the class loads, so AppHelper must already return a context before the
     * first use of any method here.
     */
    private static SharedPreferences preferences = AppHelper.getContext().getSharedPreferences("zxbook", Context.MODE_PRIVATE);

    public static boolean hasKey(String key) {
        return preferences.contains(key);
    }

    public static void putBoolean(String key, boolean value) {
        // Every write uses apply, which updates memory at once and writes to disk in the
        // background without reporting failure.
        preferences.edit().putBoolean(key, value).apply();
    }

    public static void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public static void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public static void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * A missing key reads as -1, which a caller cannot tell from a stored -1 without hasKey;
     * getLong works the same way and getString returns null.
     */
    public static int getInt(String key) {
        return preferences.getInt(key, -1);
    }

    public static int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public static long getLong(String key) {
        return preferences.getLong(key, -1);
    }

    public static String getString(String key) {
        return preferences.getString(key, null);
    }

    public static Boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public static void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
