/*
 * Static helpers that work on an Activity's window. Flags on the decor view control layout and
 * icon tone; window flags control the bar background and fullscreen. Every tone helper funnels
 * into setLightStatusBar, which alone checks for a null activity and the API level. The other
 * helpers use the activity directly.
 */
package com.lanrera.zxbook.utils.statusbar;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/** Status bar colour, icon tone and visibility for a screen. */
public class StatusBarUtils {

    public static boolean isSupported() {
        // API 23 is the level that introduced SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /** Lays the content out under the status bar. */
    public static void setImmersive(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // ORs the layout flags in, keeping any flags already set.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    public static void setTranslucent(Activity activity, boolean translucent) {
        Window window = activity.getWindow();
        // The window must draw bar backgrounds for setStatusBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (translucent) {
            // 0 is fully transparent ARGB; when translucent is false, the current colour stays.
            window.setStatusBarColor(0);
        }
    }

    /** light: dark icons on a light bar. */
    public static void setLightStatusBar(Activity activity, boolean light) {
        if (activity == null || !isSupported()) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Sets or clears only the light-bar bit and leaves every other flag as it was.
        decor.setSystemUiVisibility(light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public static void setStatusBarLightMode(Activity activity, boolean light) {
        setLightStatusBar(activity, light);
    }

    public static void setStatusBarMode(Activity activity, boolean darkFont) {
        setLightStatusBar(activity, darkFont);
    }

    public static void setStatusBarDarkFont(Activity activity, boolean darkFont) {
        setLightStatusBar(activity, darkFont);
    }

    /** dark: light icons on a dark bar. */
    public static void setStatusBarDarkMode(Activity activity, boolean dark) {
        // Inverted: passing dark as true clears the light flag, which gives light icons.
        setLightStatusBar(activity, !dark);
    }

    public static void setStatusBarColor(Activity activity, int color) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(color);
    }

    /** The reader shows the status bar with its menu and hides it again after. */
    public static void onMenuShow(Activity activity) {
        // Clearing FLAG_FULLSCREEN brings the status bar back; onMenuDismiss adds the flag again
        // to hide it.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void onMenuDismiss(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Looks up the platform dimen by name; an id of 0 means it was not found, and the height
        // is then 0.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
