/*
 * Wraps one private SharedPreferences file per name, with sdk_ put before the name, behind typed
 * getters and setters. initDefault creates a shared default store on first use and then keeps
 * returning it. Single writes use apply, while putAll commits its whole batch in one step and
 * reports whether it succeeded.
 */
package com.talmetec.sdk.common.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Small key/value stores of the SDK, one preferences file each.
 */
public class DataProvider {
    private static DataProvider defaultProvider;
    private final SharedPreferences prefs;

    private DataProvider(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static DataProvider newProvider(Context context, String name) {
        return new DataProvider(context.getSharedPreferences("sdk_" + name, Context.MODE_PRIVATE));
    }

    public static synchronized DataProvider initDefault(Context context) {
        // A null context leaves the store unset and returns null, so the caller must check the
        // result. Once the store is set, later calls ignore their context.
        if (defaultProvider == null && context != null) {
            defaultProvider = newProvider(context, "default");
        }
        return defaultProvider;
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public boolean putAll(String[] keys, String[] values) {
        SharedPreferences.Editor editor = prefs.edit();
        // values must be at least as long as keys; each key takes the value at the same index.
        for (int i = 0; i < keys.length; i++) {
            editor.putString(keys[i], values[i]);
        }
        // commit writes synchronously and returns whether the write succeeded.
        return editor.commit();
    }

    public Map<String, Object> getAll() {
        return (Map<String, Object>) prefs.getAll();
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
