/*
 * Shows a no-network banner as a separate window over the current activity and limits how often it
 * appears. register hooks this singleton into the activity lifecycle and a connectivity broadcast
 * receiver. Each onActivityResumed calls checkNetwork, which hides the banner when connected. When
 * offline it shows the banner, unless tips are switched off or the activity is excluded. The daily
 * limit is enforced through two preferences: a day value from TimeUtil.getToday and a count.
 * tipsCount holds the next count in memory and is saved only after a banner is shown. Closing the
 * banner turns tips off until the app goes to the background. unregister undoes register.
 */
package com.lanrera.zxbook.main;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.AppHelper;
import com.lanrera.android.util.NetworkUtil;
import com.lanrera.android.util.TimeUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.reader.ReaderActivity;
import com.lanrera.zxbook.splash.SplashActivity;
import com.lanrera.zxbook.utils.ActivityTracker;
import com.lanrera.zxbook.utils.PreferenceUtil;
import com.lanrera.zxbook.utils.ScreenUtil;

import java.util.HashMap;
import java.util.Map;

public class NetworkTipsManager implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "NetworkTips";

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static NetworkTipsManager instance = new NetworkTipsManager();

    private View tipsView;
    private WindowManager windowManager;
    private Activity tipsActivity;
    /**
     * True between a successful showTips and the next hideTips.
     */
    private boolean tipsShowing;

    private NetworkStateReceiver networkReceiver;
    /**
     * Cleared when the close button is tapped, or when refreshNetworkState finds the network
     * offline after a banner has already shown; set again by register and whenever the app goes to
     * the background.
     */
    private boolean canShowTips;
    /**
     * Stays true until the first banner is shown.
     */
    private boolean firstCheck;
    boolean connected;

    /**
     * The count to store as today's total once the next banner shows: the stored count, plus one
     * when offline.
     */
    private int tipsCount;

    private boolean resumedFromBackground;

    public static NetworkTipsManager getInstance() {
        return instance;
    }

    public void register() {
        firstCheck = true;
        canShowTips = true;
        tipsShowing = false;

        // Any exception during registration is logged and reported as a stats event instead of
        // being thrown, so app start-up continues.
        try {
            AppHelper.getApplication().registerActivityLifecycleCallbacks(this);

            connected = NetworkUtil.isNetworkAvailable(AppHelper.getContext());
            // If offline right now, the stored count plus one is the value that will be written
            // when the banner shows.
            tipsCount = PreferenceUtil.getInt("network_tips_count");
            if (!connected) {
                tipsCount++;
            }

            networkReceiver = new NetworkStateReceiver();
            IntentFilter receiverFilter = new IntentFilter();
            receiverFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            AppHelper.getApplication().registerReceiver(networkReceiver, receiverFilter);
        } catch (Exception e) {
            Logger2.debug(TAG, "init: " + e);
            Map<String, String> map = new HashMap<>();
            map.put("exception", Log.getStackTraceString(e));
            StatsUtils.onEvent("register_receiver_exception", null, map);
        }
    }

    public void refreshNetworkState() {
        connected = NetworkUtil.isNetworkAvailable(AppHelper.getContext());

        if (connected) {
            hideTips();
        } else {
            // Before any banner has shown, a loss of network tries to show one on the top resumed
            // activity; afterwards, further tips are switched off until the app goes to the
            // background.
            if (firstCheck) {
                Activity topResumedActivity = ActivityTracker.getInstance().getTopResumedActivity();
                tipsCount = PreferenceUtil.getInt("network_tips_count") + 1;
                checkNetwork(topResumedActivity);
            } else {
                canShowTips = false;
            }
        }
    }

    /**
     * 检查网络状态并决定是否展示tips
     */
    public void checkNetwork(Activity currentActivity) {
        if (connected) {
            hideTips();
        } else {
            if (!canShowTips) {
                return;
            }
            if (currentActivity == null) {
                return;
            }
            // The reader and splash screens never get the banner.
            if (ReaderActivity.class.equals(currentActivity.getClass()) ||
                    SplashActivity.class.equals(currentActivity.getClass())) {
                return;
            }

            // Stops a second banner being added over the same activity while one is already
            // showing.
            if (tipsActivity != null && tipsActivity.equals(currentActivity) && tipsShowing) {
                return;
            }

            //上次tips显示时间
            Config.NetworkTips networkTips = Config.NO_NETWORK_TIPS.getObjectValue(Config.NetworkTips.class);
            long lastTipsTime = PreferenceUtil.getLong("network_tips_last_time");
            //今天tips显示次数
            int todayShowCount = PreferenceUtil.getInt("network_tips_count");
            long now = TimeUtil.getToday();
            // The banner shows if the day has changed or today's count is below the configured
            // limit. For example, with a limit of 3 and a stored count of 2 on the same day, it
            // shows and 3 is saved; the next check sees 3, not below 3, and skips until the day
            // changes.
            if (now > lastTipsTime || (networkTips.limit > todayShowCount)) {
                try {
                    showTips(currentActivity);
                    if (now > lastTipsTime) {
                        // On a new day the count restarts at 1 and the day is saved, so the limit
                        // applies per day.
                        tipsCount = 1;
                        PreferenceUtil.putLong("network_tips_last_time", now);
                    }
                    PreferenceUtil.putInt("network_tips_count", tipsCount);
                } catch (Exception e) {
                    // If showing fails, the exception is logged and neither preference is written.
                    Logger2.debug(TAG, "checkNetwork: " + e);
                }
            }
        }
    }

    /**
     * 展示tips弹窗
     */
    public void showTips(Activity activity) {
        // Removes any existing banner first, so at most one window is added at a time.
        if (tipsShowing) {
            hideTips();
        }
        windowManager = activity.getWindowManager();
        tipsView = LayoutInflater.from(activity).inflate(R.layout.network_tips_layout, null);
        tipsView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideTips();
                // Closing by hand suppresses the banner until tips are switched back on.
                canShowTips = false;
            }
        });
        tipsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the banner body opens the system Wi-Fi settings and records a stats
                // event.
                activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                StatsUtils.onEvent("network_toast_click", null, null);
            }
        });
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // These flags let the banner take no focus and let touches outside its bounds reach the
        // activity underneath.
        params.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        int screenHeight = ScreenUtil.getScreenHeight(activity);
        int statusBarHeight = ScreenUtil.getStatusBarHeight(activity);
        params.height = (int) AppHelper.getDimension(R.dimen.distance_32);
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        // With TOP gravity, y is the offset from the top: screen height minus status bar height
        // minus distance_92. For example, 2000 − 60 − 276 puts the banner's top at 1664 px.
        params.y = (int) (screenHeight - statusBarHeight - AppHelper.getDimension(R.dimen.distance_92));

        windowManager.addView(tipsView, params);

        tipsActivity = activity;
        tipsShowing = true;
        firstCheck = false;
    }

    private void hideTips() {
        try {
            // The null checks skip removal when nothing was added, and exceptions from removal are
            // only logged; the fields below are cleared in every case.
            if (windowManager != null && tipsView != null) {
                windowManager.removeViewImmediate(tipsView);
            }
        } catch (Exception e) {
            Log.d(TAG, "hideTips: " + e);
        }
        tipsShowing = false;
        tipsView = null;
        windowManager = null;
        tipsActivity = null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // After a return from the background, the connection state and pending count are
        // recomputed before the check, the same way register computes them.
        if (resumedFromBackground) {
            connected = NetworkUtil.isNetworkAvailable(AppHelper.getContext());
            tipsCount = PreferenceUtil.getInt("network_tips_count");
            if (!connected) {
                tipsCount++;
            }
            resumedFromBackground = false;
        }

        checkNetwork(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Set only when the whole app has gone to the background; that also switches tips back on
        // for the next resume.
        resumedFromBackground = ActivityTracker.getInstance().isInBackground();
        if (resumedFromBackground) {
            canShowTips = true;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // The banner belongs to its activity's window manager, so it is removed when that activity
        // is destroyed.
        if (tipsActivity == activity) {
            hideTips();
        }
    }

    /**
     * Removes the banner, the receiver (if registration got that far) and the lifecycle callbacks.
     */
    public void unregister() {
        hideTips();
        if (networkReceiver != null) {
            AppHelper.getApplication().unregisterReceiver(networkReceiver);
        }
        AppHelper.getApplication().unregisterActivityLifecycleCallbacks(this);
        networkReceiver = null;
    }
}
