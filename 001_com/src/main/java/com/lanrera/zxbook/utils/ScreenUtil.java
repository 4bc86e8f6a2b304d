/*
 * Reads screen dimensions, status bar height and density, and converts dp to pixels. The width and
 * height come from the default display's metrics, while getDensity uses the real metrics of the
 * full display. Every method needs a caller-supplied context.
 */
package com.lanrera.zxbook.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

public class ScreenUtil {
    /**
     * 获取状态栏高度。
     */
    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = -1;
        try {
            // Reads the resource id of the framework's status_bar_height dimension from the
            // internal R$dimen class by reflection, then resolves it to whole pixels through the
            // caller's resources.
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int height = Integer.parseInt(clazz.getField("status_bar_height")
                    .get(object).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stays -1 when the reflection or the lookup fails, so callers must treat -1 as unknown.
        return statusBarHeight;
    }

    /**
     * 获取 屏幕高度。
     */
    public static int getScreenHeight(Context context) {
        // getMetrics can leave out areas taken by system decorations, so this height may be
        // smaller than the real display height from getRealMetrics.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * 获取 屏幕宽度。
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * dp转px
     */
    public static int dpToPx(Context context, float dpValue) {
        // The cast drops the fraction rather than rounding: 1.5 dp at density 3 is 4.5 px and
        // becomes 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
    }

    public static float getDensity(Context context) {
        return getRealMetrics(context).density;
    }

    /**
     * Real metrics cover the full display, including areas that getMetrics may exclude.
     */
    public static DisplayMetrics getRealMetrics(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(dm);
        return dm;
    }
}
