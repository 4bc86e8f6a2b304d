/*
 * Picks the ActionBarController that the hybrid screens use to drive their action bar. If a
 * factory has been installed, it decides. Otherwise the activity's own bar is wrapped: the support
 * bar for an AppCompatActivity, and the framework bar for any other activity. The factory is one
 * static slot shared by every caller, so setting or resetting it changes what every later
 * createActionBar call returns.
 */
package com.lanrera.android.hybrid.actionbar;

import android.app.Activity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.lanrera.android.hybrid.app.WebSiteActivityForAndroid;
import com.lanrera.android.hybrid.actionbar.impl.ActionBarController;
import com.lanrera.android.hybrid.actionbar.impl.FrameworkActionBarWrapper;
import com.lanrera.android.hybrid.actionbar.impl.SupportActionBarWrapper;

/**
 * Supplies the action bar controller for an activity. A custom factory can be set;
 * without one the activity's own action bar is wrapped.
 */
public class ActionBarProvider {
    /**
     * Static slot shared by every createActionBar call. It stays null until setActionBarFactory is
     * called, and returns to null after resetActionBarFactory.
     */
    private static ActionBarFactory actionBarFactory;

    public interface ActionBarFactory {
        ActionBarController createController(Activity activity);
    }

    //返回支持处理WebSite的Activity
    public static Class<? extends Activity> getActivityClass() {
        return WebSiteActivityForAndroid.class;
    }

    /**
     * A non-null factory takes priority and its result is returned as is, even when that result is
     * null. Without a factory, an AppCompatActivity is only checked for a support bar and never
     * falls back to the framework bar.
     */
    public static ActionBarController createActionBar(Activity activity) {
        if (actionBarFactory != null) {
            return actionBarFactory.createController(activity);
        }
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                return new SupportActionBarWrapper(actionBar);
            }
        } else {
            android.app.ActionBar actionBar = activity.getActionBar();
            if (actionBar != null) {
                return new FrameworkActionBarWrapper(actionBar);
            }
        }
        // Reached when the chosen kind of bar is absent, for example under a theme without an
        // action bar, so callers must handle null.
        return null;
    }


    public static void setActionBarFactory(ActionBarFactory actionBarFactory) {
        ActionBarProvider.actionBarFactory = actionBarFactory;
    }


    public static void resetActionBarFactory() {
        actionBarFactory = null;
    }
}
