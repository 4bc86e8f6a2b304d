/*
 * Keeps remote config for each ConfigEntry class in its own SharedPreferences file and refreshes
 * it from a registered ConfigUpdater. init must run before registerUpdater, because registration
 * opens the preferences through the stored application context. Each created activity triggers
 * updateAll; each update fetches on the io scheduler, writes the values plus the app version, then
 * reports the result on the main thread and records it in a per-class UpdateState. Reads go
 * through getConfigValue, which falls back to the entry's default, and the first read of the
 * process clears that file if its stored version differs from the installed one.
 */
package com.lanrera.android.config;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrera.android.log.Logger2;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class ConfigManager implements Application.ActivityLifecycleCallbacks {

    /**
     * Eagerly created singleton; the private constructor leaves getInstance as the only way to
     * reach it.
     */
    private static final ConfigManager INSTANCE = new ConfigManager();

    private Context appContext;
    private String versionName;
    /**
     * All three maps are keyed by the ConfigEntry class; preferences is also read from the io
     * thread inside the fetch callable.
     */
    private Map<Class<? extends ConfigEntry>, ConfigUpdater> updaters = new HashMap<>();
    private Map<Class<? extends ConfigEntry>, SharedPreferences> preferences = new HashMap<>();
    private Map<Class<? extends ConfigEntry>, UpdateState> updateStates = new HashMap<>();

    /**
     * One flag for the whole manager, so the version check in checkConfigVersion runs only on the
     * first read of any preferences file; later files read in the same process skip it.
     */
    private volatile boolean initialized = false;

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    private ConfigManager() {

    }

    public void init(Application application) {
        // A second init call returns early and keeps the first context and callback registration.
        if (appContext != null) {
            return;
        }
        appContext = application;
        try {
            // If the package lookup throws, versionName stays null, and null is then what gets
            // written and compared as config_version.
            versionName = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
        } catch (Exception ignored) {
        }
        application.registerActivityLifecycleCallbacks(this);
    }

    public void registerUpdater(Class<? extends ConfigEntry> configClass, ConfigUpdater configUpdater) {
        // A duplicate class keeps the first updater and its preferences; the new one is only
        // logged.
        if (updaters.containsKey(configClass)) {
            Logger2.debug("ConfigManager", "addConfigUpdater: already exists, configClass = " + configClass + ", updater = " + configUpdater.getPreferencesName());
            return;
        }

        updaters.put(configClass, configUpdater);

        String preferencesName = configUpdater.getPreferencesName();
        // Throws NullPointerException if init has not yet set appContext.
        SharedPreferences sp = appContext.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        preferences.put(configClass, sp);
    }

    private UpdateState getUpdateState(Class<? extends ConfigEntry> configClass) {
        UpdateState state = updateStates.get(configClass);
        if (state == null) {
            state = new UpdateState();
            updateStates.put(configClass, state);
        }
        return state;
    }

    /**
     * 更新所有配置
     */
    public void updateAll() {
        // Walks every registered updater; each one skips itself in updateConfig if already running
        // or refreshed today.
        for (Map.Entry<Class<? extends ConfigEntry>, ConfigUpdater> entry : updaters.entrySet()) {
            updateConfig(entry.getKey(), entry.getValue());
        }
    }

    /**
     * 更新某个配置
     */
    @SuppressLint("CheckResult")
    private void updateConfig(final Class<? extends ConfigEntry> configClass, final ConfigUpdater configUpdater) {
        UpdateState updateState = getUpdateState(configClass);
        // Guards against a second fetch while one is in flight; the flag is cleared only by
        // recordUpdateResult.
        if (updateState.isUpdating()) {
            return;
        }
        // After a success, no new fetch happens until the calendar day changes; after a failure
        // updated is false, so the next activity creation retries at once.
        if (updateState.isUpdated() && !updateState.isUpdateDue()) {
            return;
        }

        // Set before the async work starts, so an updateAll that runs again before the result
        // arrives sees it and returns.
        updateState.setUpdating(true);

        // The callable runs on the io scheduler and the callbacks on the main thread; the trailing
        // toFuture subscribes, which is what actually starts the work. A missing preferences
        // entry, an exception from fetchConfig, or a null map fails the stream and takes the
        // doOnError path.
        Observable.fromCallable(new Callable<HashMap<String, String>>() {
            @Override
            public HashMap<String, String> call() throws Exception {
                SharedPreferences sp = preferences.get(configClass);
                if (sp == null) {
                    throw new Exception("preferences == null, configClass = " + configClass);
                }
                SharedPreferences.Editor editor = sp.edit();
                HashMap<String, String> map = configUpdater.fetchConfig();
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    editor.putString(entry.getKey(), entry.getValue());
                }
                // Stamps the current version alongside the values so checkConfigVersion will not
                // wipe a freshly fetched file.
                editor.putString("config_version", versionName);
                // apply writes asynchronously, so the map is returned before the disk write
                // finishes; in-memory reads see the values straight away.
                editor.apply();
                return map;
            }
        }).subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .doOnNext(new Consumer<HashMap<String, String>>() {
              @Override
              public void accept(HashMap<String, String> values) throws Exception {
                  Logger2.debug("ConfigManager", "updateConfig success: configClass = " + configClass + ", map = " + values);
                  recordUpdateResult(configClass, true);
                  configUpdater.onUpdated(true);
              }
          })
          .doOnError(new Consumer<Throwable>() {
              @Override
              public void accept(Throwable throwable) throws Exception {
                  Logger2.error("ConfigManager", "updateConfig error: configClass = " + configClass, throwable);
                  recordUpdateResult(configClass, false);
                  configUpdater.onUpdated(false);
              }
          })
          .toFuture();
    }

    /**
     * Both outcomes record the time and clear updating; a failure leaves updated false, so
     * isUpdateDue is never reached for that class until a success.
     */
    private void recordUpdateResult(Class<? extends ConfigEntry> configClass, boolean success) {
        UpdateState state = getUpdateState(configClass);
        state.setUpdated(success);
        state.setLastUpdateTime(System.currentTimeMillis());
        state.setUpdating(false);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // Every activity creation asks for a refresh, relying on the updating and once-per-day
        // checks in updateConfig to limit real fetches.
        updateAll();
    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    final String getConfigValue(ConfigEntry config) {
        // Lookup uses the runtime class of the entry, which must be exactly the class passed to
        // registerUpdater; a subclass or other class finds nothing and gets its default.
        SharedPreferences sp = preferences.get(config.getClass());
        if (sp == null) {
            Logger2.error("ConfigManager", "preferences == null, config = " + config);
            return config.getDefaultValue();
        }
        // Runs before the read, so a file left by another app version is cleared and the read
        // below returns the default.
        checkConfigVersion(sp);

        // Returns the stored string for the key, or the entry's default when the key is absent.
        return sp.getString(config.getKey(), config.getDefaultValue());
    }

    private void checkConfigVersion(SharedPreferences sp) {
        if (initialized) {
            return;
        }
        String mkt = sp.getString("config_version", null);
        // TextUtils.equals treats two nulls as equal, so a null stored version matches a null
        // versionName and nothing is cleared.
        if (!TextUtils.equals(mkt, versionName)) {
            sp.edit()
              .clear()
              .putString("config_version", versionName)
              .apply();
        }
        initialized = true;
    }
}
