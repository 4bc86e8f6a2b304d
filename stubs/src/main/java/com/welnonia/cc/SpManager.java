// Stand-in for the welnonia ad core's SpManager: a small preference store.
package com.welnonia.cc;

import android.content.Context;
import android.content.SharedPreferences;

public class SpManager {
    private static SpManager instance;
    private final SharedPreferences prefs;

    private SpManager(Context context) {
        prefs = context.getSharedPreferences("welnonia", Context.MODE_PRIVATE);
    }

    public static synchronized SpManager getInstance(Context context) {
        if (instance == null) {
            instance = new SpManager(context.getApplicationContext());
        }
        return instance;
    }

    public void put(String key, Object value) {
        prefs.edit().putString(key, String.valueOf(value)).apply();
    }

    public Object get(String key) {
        return prefs.getString(key, null);
    }
}
