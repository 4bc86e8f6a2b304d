/*
 * Gates work behind user consent: runWhenReady queues actions and runs them only when consent is
 * stored (or the gate is disabled) and PermissionUtil reports granted. The first flush fetches
 * config once ever, marks config updated for this process, and calls each config listener once
 * before dropping them. init must come first, since it sets the flag, the preferences and the
 * dialog provider.
 */
package com.lanrera.zxbook.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.MainThread;

import com.lanrera.android.config.ConfigManager;
import com.lanrera.android.log.Logger2;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

/**
 * 处理CTA流程
 */
public class CtaManager {
    private static final CtaManager instance = new CtaManager();
    /**
     * When false, isPermissionGranted always returns true without reading preferences.
     */
    private boolean enabled;
    private SharedPreferences preferences;
    /**
     * In memory only; true after the first flush in this process.
     */
    private boolean configUpdated;
    private Set<ConfigUpdateListener> callbacks = new HashSet<>();

    private LinkedList<Runnable> pendingActions = new LinkedList<>();
    private DialogProvider dialogProvider;


    private CtaManager() {
    }

    public static CtaManager getInstance() {
        return instance;
    }

    public void init(Context context, boolean enabled, DialogProvider dialogProvider) {
        this.enabled = enabled;
        preferences = context.getSharedPreferences("cta", Context.MODE_PRIVATE);
        this.dialogProvider = dialogProvider;
    }

    public void addCallback(ConfigUpdateListener callback) {
        callbacks.add(callback);
    }

    public void removeCallback(ConfigUpdateListener callback) {
        callbacks.remove(callback);
    }

    public boolean isPermissionGranted() {
        return !enabled || preferences.getBoolean("has_permission", false);
    }

    private boolean hasFetchedConfig() {
        return preferences.getBoolean("has_fetch_config", false);
    }

    public boolean isConfigUpdated() {
        return configUpdated;
    }

    @MainThread
    public void grantPermission() {
        preferences.edit().putBoolean("has_permission", true).apply();
        // Null queues nothing; it only retries flushing actions already waiting.
        runWhenReady(null);
    }

    @MainThread
    public void runWhenReady(Runnable runnable) {
        if (runnable != null) {
            pendingActions.add(runnable);
        }

        // If either check fails the action stays queued until a later call finds both true.
        final boolean ready = isPermissionGranted() && PermissionUtil.arePermissionsGranted();
        if (ready) {
            flushPending();
        }
    }

    private void flushPending() {
        // Runs queued actions in the order they were added.
        while (!pendingActions.isEmpty()) {
            Runnable runnable = pendingActions.poll();
            runnable.run();
        }
        pendingActions.clear();

        Logger2.debug("CTAHelper", "update config");
        configUpdated = true;

        // The flag is persisted, so updateAll runs only on the first flush across launches.
        if (!hasFetchedConfig()) {
            ConfigManager.getInstance().updateAll();
            preferences.edit().putBoolean("has_fetch_config", true).apply();
        }

        // Iterates a copy so a callback may change the set; clearing afterwards means each
        // callback fires once, and one added later waits for the next flush.
        for (ConfigUpdateListener callback : new HashSet<>(callbacks)) {
            callback.onConfigUpdated();
        }
        callbacks.clear();
    }

    /**
     * Requires init to have supplied a provider.
     */
    public Dialog createDialog(Activity activity) {
        return dialogProvider.provideDialog(activity);
    }

    public interface ConfigUpdateListener {
        void onConfigUpdated();
    }

    public interface DialogProvider {
        Dialog provideDialog(Activity activity);
    }
}
