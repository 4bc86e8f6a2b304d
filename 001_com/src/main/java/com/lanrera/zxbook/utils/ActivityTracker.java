/*
 * Follows every activity of the app once init registers it: keeps created and resumed activities
 * in order, and counts started ones to tell foreground from background. Each return to foreground
 * refreshes the ad config, reports how long the app was away and may open the splash screen if the
 * absence was long enough. Creating an activity can finish the oldest instance of the same class
 * when a configured limit is passed. Resumes are passed to name listeners and, for the sole
 * resumed activity, to pending ready listeners. All state is plain fields, relying on lifecycle
 * callbacks arriving on the main thread.
 */
package com.lanrera.zxbook.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.lanrera.android.log.Logger2;
import com.lanrera.zxbook.ad.AdHelper;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.common.BuildFlags;
import com.lanrera.zxbook.user.account.AccountActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    private static final ActivityTracker instance = new ActivityTracker();
    /**
     * Activity classes that never trigger the splash screen on return; AccountActivity is added in
     * the constructor.
     */
    private Set<Class<? extends Activity>> whiteList = new HashSet<>();
    /**
     * Wall-clock ms when the last started activity stopped; 0 means no absence to act on, either
     * never backgrounded or already used up by a splash launch.
     */
    private long backgroundTimestamp;

    /**
     * In resume order, so the last element is the topmost resumed activity.
     */
    private LinkedList<Activity> resumedActivities = new LinkedList<>();
    /**
     * In creation order, removed on destroy; index 0 is the oldest still alive.
     */
    private LinkedList<Activity> createdActivities = new LinkedList<>();
    private LinkedList<ActivityReadyListener> resumeListeners = new LinkedList<>();
    private Set<ActivityNameListener> nameListeners = new HashSet<>();
    private Class<? extends Activity> splashClass;
    /**
     * Starts minus stops; it reaches 0 only when no activity is visible.
     */
    private int startedCount;


    private ActivityTracker() {
        whiteList.add(AccountActivity.class);
    }

    public static ActivityTracker getInstance() {
        return instance;
    }

    public boolean isInBackground() {
        return startedCount == 0;
    }

    public void setBackgroundTimestamp(long backgroundTimestamp) {
        this.backgroundTimestamp = backgroundTimestamp;
    }

    public void addNameListener(ActivityNameListener nameListener) {
        if (nameListener != null) {
            nameListeners.add(nameListener);
        }
    }

    public void removeNameListener(ActivityNameListener nameListener) {
        if (nameListener != null) {
            nameListeners.remove(nameListener);
        }
    }

    private void notifyNameListeners(String activityName) {
        if (nameListeners.isEmpty()) {
            return;
        }

        for (ActivityNameListener nameListener : nameListeners) {
            nameListener.onActivityName(activityName);
        }
    }

    /**
     * @param application  application
     * @param splashClass 启动页
     */
    public void init(Application application, Class<? extends Activity> splashClass) {
        // Call once per process; registering again would double every callback and the started
        // count.
        application.registerActivityLifecycleCallbacks(this);
        this.splashClass = splashClass;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Logger2.debug("ActivityManager", "onActivityCreated: " + activity);
        // Added before the check so the new instance counts toward the limit.
        createdActivities.add(activity);
        finishExcessActivities(activity.getClass());
    }

    /**
     * 当同类Activity超负荷的时候，finish其中最早创建的Activity
     */
    private void finishExcessActivities(Class<? extends Activity> clazz) {
        List<Activity> sameActivityLists = new ArrayList<>();
        for (Activity activity : createdActivities) {
            if (activity.getClass().equals(clazz)) {
                sameActivityLists.add(activity);
            }
        }

        // Example with a limit of 3: a fourth instance makes the list 4 long, so the oldest is
        // finished and the new one stays; with the Integer.MAX_VALUE argument in use no size can
        // exceed it.
        if (sameActivityLists.size() > Config.SAME_ACTIVITY_MAX_SIZE.getIntValue(Integer.MAX_VALUE)) {
            Activity needRemoveActivity = sameActivityLists.get(0);
            needRemoveActivity.finish();
            Logger2.debug("ActivityManager", "finishActivityIfNecessary: " + needRemoveActivity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Android starts the next activity before stopping the previous one, so moving between
        // screens keeps the count above 0 and only a real return from background gives 1.
        startedCount++;
        if (startedCount == 1) {
            AdHelper.getInstance().refreshAdConfig();
            // Reported in whole seconds by integer division, e.g. 125400 ms gives "125".
            if (backgroundTimestamp != 0) {
                long duration = System.currentTimeMillis() - backgroundTimestamp;
                Map<String, String> map = new HashMap<>();
                map.put("background_interval", String.valueOf(duration / 1000));
                StatsUtils.onEvent("background_time", "unknown", map);
            }

            // Runs after the background report because a splash launch resets backgroundTimestamp;
            // SDK channel builds never show it.
            if (!BuildFlags.isSdkChannel) {
                showSplashIfNeeded(activity);
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Logger2.debug("ActivityManager", "onActivityResumed() called with: activity = [" + activity + "]");
        // Listeners receive the activity's toString, not its class name.
        notifyNameListeners(activity.toString());
        StatsUtils.onResume(activity);
        resumedActivities.add(activity);
        // Only when this is the sole resumed activity, each pending ready listener is called once
        // with it and then removed.
        if (resumedActivities.size() == 1) {
            Iterator<ActivityReadyListener> iterator = resumeListeners.iterator();
            while (iterator.hasNext()) {
                ActivityReadyListener resumeListener = iterator.next();
                resumeListener.onActivityReady(activity);
                iterator.remove();
            }
        }
    }


    private void showSplashIfNeeded(Activity activity) {
        // Returning to the splash screen itself never launches another splash.
        if (activity.getClass() == splashClass) {
            return;
        }

        final Class<? extends Activity> aClass = activity.getClass();
        if (whiteList.contains(aClass)) {
            Logger2.debug("ActivityManager", "startSplash: inWhiteList: " + aClass);
            return;
        }

        //接口获取时长，0说明回前台立刻开屏
        if (backgroundTimestamp != 0 && System.currentTimeMillis() - backgroundTimestamp >= Config.BACKGROUND_TIME_TO_SHOW_SPLASH.getLongValue(300000L)) {
            // Reached when the app stayed away at least the configured time, with 300000 ms as the
            // argument default; e.g. 360000 ms away passes, 120000 ms does not.
            if (splashClass == null) {
                Logger2.warn("ActivityManager", "mSplashClz is null,please check init");
                return;
            }
            final Intent intent = new Intent(activity, splashClass);
            intent.putExtra("splash_just_finish", true);
            activity.startActivity(intent);
            // Clearing it stops another splash or background report until the app goes to
            // background again.
            backgroundTimestamp = 0;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Logger2.debug("ActivityManager", "onActivityPaused() called with: activity = [" + activity + "]");
        StatsUtils.onPause(activity);
        resumedActivities.remove(activity);
    }


    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
        if (startedCount == 0) {
            // Marks the moment the last visible activity stopped, used by the next foreground
            // entry.
            backgroundTimestamp = System.currentTimeMillis();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Logger2.debug("ActivityManager", "onActivityDestroyed() called with: activity = [" + activity + "]");
        createdActivities.remove(activity);
    }

    @Nullable
    public Activity getTopResumedActivity() {
        // Null when nothing is resumed, as in background or between one pause and the next resume.
        if (resumedActivities.size() == 0) {
            return null;
        }

        return resumedActivities.getLast();
    }

    /**
     * Most recently created activity not yet destroyed; it may be paused or stopped.
     */
    public Activity getTopActivity() {
        return createdActivities.isEmpty() ? null : createdActivities.getLast();
    }

    public int getActivityCount() {
        return createdActivities.size();
    }

    /**
     * 是否存在指定activity
     */
    public boolean hasActivityOf(Class<? extends Activity> clazz) {
        // Matches the exact class, so a subclass does not count.
        for (Activity activity : createdActivities) {
            if (activity.getClass().equals(clazz)) {
                return true;
            }
        }
        return false;
    }

    public interface ActivityReadyListener {
        void onActivityReady(Activity activity);
    }

    public interface ActivityNameListener {
        void onActivityName(String activity);
    }
}
