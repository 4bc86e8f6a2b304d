/*
 * Stores boolean flags in preferences under a "red_point_" prefix and tells every registered
 * listener about each write. A read goes straight to preferences and uses the caller's default
 * when the key is absent.
 */
package com.lanrera.zxbook;

import com.lanrera.zxbook.utils.PreferenceUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Red point flags by key (e.g. the welfare tab's "page_welfare_redpoint"), kept in preferences;
 * H5 pages set them, tabs listen for changes.
 */
public class RedPointManager {
    private static final RedPointManager INSTANCE = new RedPointManager();
    /**
     * A copy-on-write list lets a listener add or remove itself while setFlag is looping; that
     * loop goes over a snapshot of the list.
     */
    private final List<RedPointListener> listeners = new CopyOnWriteArrayList<>();

    public interface RedPointListener {
        void onFlagChanged(String key, boolean show);
    }

    public static RedPointManager getInstance() {
        return INSTANCE;
    }

    public void addListener(RedPointListener listener) {
        listeners.add(listener);
    }

    public void removeListener(RedPointListener listener) {
        listeners.remove(listener);
    }

    public boolean getFlag(String key, boolean defaultValue) {
        // Key "x" is stored as "red_point_x", which keeps these flags apart from other
        // preferences.
        return PreferenceUtil.getBoolean("red_point_" + key, defaultValue);
    }

    public void setFlag(String key, boolean show) {
        // The value is written before listeners run, so a listener that calls getFlag sees the new
        // value. Listeners are notified even when the value did not change.
        PreferenceUtil.putBoolean("red_point_" + key, show);
        for (RedPointListener listener : listeners) {
            listener.onFlagChanged(key, show);
        }
    }
}
