/*
 * Routes activity lifecycle events through a list that the application keeps itself, instead of
 * the platform's registry. registerActivityLifecycleCallbacks and
 * unregisterActivityLifecycleCallbacks are overridden to edit that list, and onCreate registers
 * this object once, directly with the platform, as the real listener. For each event it first asks
 * ActSdkInitializer whether the activity is excluded. If not, it calls every stored callback, in
 * registration order, from a copy of the list.
 */
package com.lanrera.cbook;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.mob.MobApplication;
import com.lanrera.android.log.Logger2;
import com.lanrera.zxbook.common.activity.ActSdkInitializer;

import java.util.ArrayList;

/**
 * 自行保存注册的ActivityLifecycleCallbacks并转发生命周期回调，被排除的Activity不转发
 */

public class LifecycleHookApplication extends MobApplication implements Application.ActivityLifecycleCallbacks {
    /**
     * Initialized when the object is constructed, so registrations made through the override
     * before or during super.onCreate are kept.
     */
    private final ArrayList<Application.ActivityLifecycleCallbacks> lifecycleCallbacks = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Calls the parent's method to bypass the override; through the override this object would
        // only be added to its own list and would never receive events.
        super.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void registerActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callback) {
        Logger2.debug("LifecycleHookApplication", "register = " + callback);
        synchronized (lifecycleCallbacks) {
            // Duplicates are allowed: a callback added twice is called twice per event, and each
            // remove takes out one occurrence.
            lifecycleCallbacks.add(callback);
        }
    }

    @Override
    public void unregisterActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callback) {
        Logger2.debug("LifecycleHookApplication", "unregister = " + callback);
        synchronized (lifecycleCallbacks) {
            lifecycleCallbacks.remove(callback);
        }
    }

    /**
     * Copying under the lock lets callbacks register or unregister during dispatch without
     * disturbing the loop, and the lock is not held while callbacks run. null means there is
     * nothing to dispatch.
     */
    private Object[] snapshotCallbacks() {
        synchronized (lifecycleCallbacks) {
            return lifecycleCallbacks.size() > 0 ? lifecycleCallbacks.toArray() : null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Excluded activities are hidden from all stored callbacks for every event, not just
        // creation.
        if (isExcludedActivity(activity)) {
            return;
        }
        Object[] callbacks = snapshotCallbacks();
        if (callbacks != null) {
            for (Object callback : callbacks) {
                ((ActivityLifecycleCallbacks) callback).onActivityCreated(activity, savedInstanceState);
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (isExcludedActivity(activity)) {
            return;
        }
        Object[] callbacks = snapshotCallbacks();
        if (callbacks != null) {
            for (Object callback : callbacks) {
                ((ActivityLifecycleCallbacks) callback).onActivityStarted(activity);
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (isExcludedActivity(activity)) {
            return;
        }
        Object[] callbacks = snapshotCallbacks();
        if (callbacks != null) {
            for (Object callback : callbacks) {
                ((ActivityLifecycleCallbacks) callback).onActivityResumed(activity);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (isExcludedActivity(activity)) {
            return;
        }
        Object[] callbacks = snapshotCallbacks();
        if (callbacks != null) {
            for (Object callback : callbacks) {
                ((ActivityLifecycleCallbacks) callback).onActivityPaused(activity);
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (isExcludedActivity(activity)) {
            return;
        }
        Object[] callbacks = snapshotCallbacks();
        if (callbacks != null) {
            for (Object callback : callbacks) {
                ((ActivityLifecycleCallbacks) callback).onActivityStopped(activity);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        if (isExcludedActivity(activity)) {
            return;
        }
        Object[] callbacks = snapshotCallbacks();
        if (callbacks != null) {
            for (Object callback : callbacks) {
                ((ActivityLifecycleCallbacks) callback).onActivitySaveInstanceState(activity, outState);
            }
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (isExcludedActivity(activity)) {
            return;
        }
        Object[] callbacks = snapshotCallbacks();
        if (callbacks != null) {
            for (Object callback : callbacks) {
                ((ActivityLifecycleCallbacks) callback).onActivityDestroyed(activity);
            }
        }
    }

    /**
     * Asked again for each event; if the answer changes during an activity's life, callbacks see
     * only some of that activity's events.
     */
    private boolean isExcludedActivity(Activity activity) {
        return ActSdkInitializer.shouldSkipInit(activity);
    }
}
