/*
 * Adjusts an activity's status and navigation bars. Status-bar icon darkness uses a reflective
 * Activity call on Lollipop and later, and before that flips a bit in a non-standard flags field
 * of the window's layout params. initWindowFlags sets translucent-status bits by reflection, and
 * the navigation-bar calls apply only from Nougat on. Most reflection failures are caught and
 * logged rather than thrown, so a device without these members is left as it is.
 */
package com.lanrera.android.hybrid.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.lanrera.android.reflect.Reflect;
import com.lanrera.android.log.Logger2;

public class UiUtils {
    public static void setStatusBarDark(Activity activity, boolean isDark) {
        // setStatusBarDarkIcon is not a standard Activity method, so this works only where the
        // platform's Activity declares it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            setStatusBarDarkNew(activity, isDark);
        else setStatusBarDarkOld(activity, isDark);
    }

    private static void setStatusBarDarkNew(Activity activity, boolean isDark) {
        try {
            Reflect.invokeMethod(Activity.class, activity, "setStatusBarDarkIcon", new Class[]{boolean.class}, new Object[]{isDark});
        } catch (Exception e) {
            Logger2.error("UiUtils", "statusBarIconForNew: " + e.toString());
        }
    }

    private static void setStatusBarDarkOld(Activity activity, boolean isDark) {
        try {
            Window window = activity.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();

            // Both the bit mask and the current flags are read by name from the params object. The
            // bit is then OR-ed in for dark icons or masked out for light ones.
            int MEIZU_FLAG_DARK_STATUS_BAR_ICON = (int) Reflect.getField(params, params.getClass(), "MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            int meizuFlags = (int) Reflect.getField(params, params.getClass(), "meizuFlags");
            if (isDark) Reflect.setField(params, params.getClass(), "meizuFlags", meizuFlags | MEIZU_FLAG_DARK_STATUS_BAR_ICON);
            else Reflect.setField(params, params.getClass(), "meizuFlags", meizuFlags & (~MEIZU_FLAG_DARK_STATUS_BAR_ICON));

            // The edited params only take effect once they are handed back to the window; an
            // exception earlier skips this, so nothing changes.
            window.setAttributes(params);
        } catch (Exception e) {
            Logger2.error("UiUtils", "statusBarIconForOld: " + e.toString());
        }
    }

    public static void initWindowFlags(Activity activity) {
        try {
            WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
            // Below KitKat, bit 0x00000040 is OR-ed into the non-standard flags field; otherwise
            // FLAG_TRANSLUCENT_STATUS is OR-ed into flags. Existing bits are kept in both cases.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                int meizuFlags = (int) Reflect.getField(attrs, attrs.getClass(), "meizuFlags");
                Reflect.setField(attrs, attrs.getClass(), "meizuFlags", meizuFlags | 0x00000040);
            } else {
                int flags = (int) Reflect.getField(attrs, attrs.getClass(), "flags");
                Reflect.setField(attrs, attrs.getClass(), "flags", flags | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        } catch (Exception e) {
            Logger2.error("UiUtils", "initWindowAttribute: " + e.toString());
        }
    }

    public static void setContentFitsSystemWindows(Activity activity, boolean fitsSystemWindows){
        // The content frame's first child is the layout given to setContentView; nothing happens
        // if the frame is not a ViewGroup or has no children.
        View content = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        if (!(content instanceof ViewGroup)) {
            return;
        }
        ViewGroup contentFrameLayout = (ViewGroup) content;

        View parentView = contentFrameLayout.getChildAt(0);
        if (parentView != null) {
            parentView.setFitsSystemWindows(fitsSystemWindows);
        }
    }

    public static void setNavigationBarColor(Activity activity, int color){
        // Before Nougat the call does nothing at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Window window = activity.getWindow();
            // The platform ignores a navigation bar color while translucent navigation is set, so
            // that flag is cleared first.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.setNavigationBarColor(color);
        }
    }

    public static void setNavigationBarIconDark(Activity activity, boolean isDark) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                // Unlike the status-bar helpers, a failure here is only printed as a stack trace,
                // not sent to Logger2.
                Reflect.invokeMethod(Window.class, activity.getWindow(), "setNavigationBarIconColor", new Class[]{boolean.class}, new Object[]{isDark});
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
