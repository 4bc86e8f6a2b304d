/*
 * Controls the bottom navigation bar of a window or activity, partly through public APIs and
 * partly through hidden framework members. A static block looks up the hidden members by
 * reflection once, when the class loads, and keeps each in a static field. Each field stays null
 * when its member is absent on the device, and every method that needs one checks for null first,
 * so on such devices the call does nothing or returns 0. Hiding, showing and the visibility check
 * all work on the same SYSTEM_UI_FLAG_HIDE_NAVIGATION bit of the decor view's system UI flags.
 */
package com.lanrera.zxbook.utils;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;

import com.lanrera.android.log.Logger2;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 底部导航栏工具类
 */
public class NavigationBarUtil {

    /**
     * Null unless Window declares this hidden method; setNavBarColor invokes it only when present.
     */
    private static Method setForcedNavigationBarColorMethod;
    /**
     * Null unless Window declares this hidden method; setNavBarIconColor does nothing without it.
     */
    private static Method setNavigationBarIconColorMethod;
    /**
     * DecorView's hidden bottom inset field, made accessible here so getNavigationBarHeight can
     * read it from any decor view.
     */
    private static Field lastBottomInsetField;
    private static String decorViewClassName = "com.android.internal.policy.DecorView";

    static {

        // Each lookup has its own try block, so a missing member leaves only its own field null
        // and the later lookups still run.
        try {
            setForcedNavigationBarColorMethod = Window.class.getDeclaredMethod("setForcedNavigationBarColor", boolean.class);
        } catch (Exception e) {
            Logger2.logDebug("no such method: " + "Window.setForcedNavigationBarColor");
        }

        try {
            setNavigationBarIconColorMethod = Window.class.getDeclaredMethod("setNavigationBarIconColor", boolean.class);
        } catch (Exception e) {
            Logger2.logDebug("no such method: " + "Window.setNavigationBarIconColor");
        }

        try {
            Class decorViewClass = Class.forName(decorViewClassName);
            lastBottomInsetField = decorViewClass.getDeclaredField("mLastBottomInset");
            if (lastBottomInsetField != null) {
                lastBottomInsetField.setAccessible(true);
            }
        } catch (Exception e) {
            Logger2.logDebug("NavigationBarUtil exception : " + e.toString());
        }
    }


    /**
     * The public API call is limited to Lollipop and later; the hidden forced-color call then runs
     * whenever it was found, whatever the API level.
     */
    public static void setNavBarColor(Window window, int color) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            window.setNavigationBarColor(color);
        }
        if (setForcedNavigationBarColorMethod != null) {
            try {
                setForcedNavigationBarColorMethod.invoke(window, true);
            } catch (Exception e) {
                Logger2.debug("setForcedNavigationBarColor", e.toString());
            }
        }
    }


    /**
     * needDarkIcon is passed straight to the hidden method; a failed invocation is logged at error
     * level and nothing else happens.
     */
    public static void setNavBarIconColor(Window window, boolean needDarkIcon) {
        if (setNavigationBarIconColorMethod != null) {
            try {
                setNavigationBarIconColorMethod.invoke(window, needDarkIcon);
            } catch (Exception e) {
                Logger2.error("setNavigationBarIconColor", e.toString());
            }
        }
    }

    public static void hideNavigationBar(@NonNull Activity activity) {
        if (activity == null) {
            return;
        }
        // Reads the current flags first so that OR-ing in the hide bit keeps every other system UI
        // flag already set.
        int uiOptions = activity.getWindow().getDecorView().getSystemUiVisibility();

        uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        activity.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    public static void showNavigationBar(@NonNull Activity activity) {
        if (activity == null) {
            return;
        }
        int uiOptions = activity.getWindow().getDecorView().getSystemUiVisibility();

        // Clears only the hide bit with AND-NOT, leaving the other flags as they were.
        uiOptions &= ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        activity.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    /**
     * Returns the decor view's last bottom inset in pixels, or 0 when there is no activity, window
     * or decor view, when the field was not found, or when reading it fails.
     */
    public static int getNavigationBarHeight(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return 0;
        }

        View decorView = activity.getWindow().getDecorView();
        if (decorView == null) {
            return 0;
        }

        try {
            if (lastBottomInsetField != null) {
                return lastBottomInsetField.getInt(decorView);
            }
        } catch (Exception e) {
            Logger2.logDebug("getNavigationBarHeight exception : " + e.toString());

        }
        return 0;
    }


    /**
     * 底部虚拟键盘是否打开
     */
    public static boolean isNavigationBarVisible(Activity activity) {
        if (activity == null) {
            return false;
        }
        // The result comes from the hide flag alone, so it reports true whenever that bit is
        // clear, without checking that a navigation bar exists.
        int viewVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
        return (viewVisibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0;

    }

}
