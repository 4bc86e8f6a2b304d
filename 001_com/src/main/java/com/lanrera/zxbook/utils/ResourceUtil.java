/*
 * Static shortcuts that read dimensions, strings, colors and drawables through the application
 * context from AppHelper, so they use the app's resources and configuration rather than an
 * activity's theme.
 */
package com.lanrera.zxbook.utils;

import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;

import com.lanrera.android.util.AppHelper;

public class ResourceUtil {

    /**
     * Returns whole pixels, rounded by the framework, while getDimension returns the unrounded
     * float.
     */
    public static int getDimensionPixelSize(@DimenRes int res) {
        return AppHelper.getContext().getResources().getDimensionPixelSize(res);
    }

    public static float getDimension(@DimenRes int res) {
        return AppHelper.getContext().getResources().getDimension(res);
    }

    public static String getString(int resId) {
        return AppHelper.getContext().getResources().getString(resId);
    }

    public static String getFormattedString(int resId, Object... formatArgs) {
        return AppHelper.getContext().getResources().getString(resId, formatArgs);
    }

    /**
     * Uses Resources.getColor without a theme, so theme attributes in color state lists are not
     * resolved.
     */
    public static Integer getColor3(@ColorRes int res) {
        return AppHelper.getContext().getResources().getColor(res);
    }

    public static Drawable getDrawable(@DrawableRes int resId){
        return ContextCompat.getDrawable(AppHelper.getContext(), resId);
    }

    /**
     * Unboxes the Integer from getColor3 into an int.
     */
    public static int getColor(@ColorRes int res) { return getColor3(res); }

    /**
     * Short alias for getDimensionPixelSize, so it returns whole pixels.
     */
    public static int dimen(@DimenRes int res) { return getDimensionPixelSize(res); }
}
