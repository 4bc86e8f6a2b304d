/*
 * Finds an action bar wrapper for an activity. A provider set with setActionBarProvider takes
 * precedence; otherwise an AppCompatActivity's support action bar or another activity's framework
 * action bar is wrapped in the matching adapter. The provider lives in a static field, so it
 * applies to every later lookup until removeActionBarProvider clears it.
 */
package com.lanrera.android.hybrid.support.theme;

import android.app.Activity;
import android.support.annotation.Keep;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.lanrera.android.hybrid.app.WebSiteActivityForAndroid;
import com.lanrera.android.hybrid.support.theme.actionbar.FrameworkActionBarAdapter;
import com.lanrera.android.hybrid.support.theme.actionbar.IActionBar;
import com.lanrera.android.hybrid.support.theme.actionbar.SupportActionBarAdapter;

@Keep
public class ThemeSupport {

    @Keep
    public interface IActionBarProvider {
        IActionBar provide(Activity activity);
    }

    private static IActionBarProvider sActionBarProvider;

    public static Class<? extends Activity> getSupportedAppCompatActivity() {
        return WebSiteActivityForAndroid.class;
    }

    public static IActionBar getActionBarFromActivity(Activity activity) {
        if (sActionBarProvider != null) {
            // The provider's answer is returned as is, even null, with no fallback to the built-in
            // lookup.
            return sActionBarProvider.provide(activity);
        }

        // An AppCompatActivity is never checked for a framework action bar, so without a support
        // bar the result is null.
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                return new SupportActionBarAdapter(actionBar);
            }
        } else {
            android.app.ActionBar actionBar = activity.getActionBar();
            if (actionBar != null) {
                return new FrameworkActionBarAdapter(actionBar);
            }
        }
        // Null means no action bar was found, and callers must check for it.
        return null;
    }

    public static void setActionBarProvider(IActionBarProvider provider) {
        sActionBarProvider = provider;
    }

    public static void removeActionBarProvider() {
        sActionBarProvider = null;
    }

}
