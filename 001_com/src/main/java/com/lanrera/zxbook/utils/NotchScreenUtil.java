/*
 * Decides whether the screen has a notch and adds the status bar height to a height when it does.
 * The notch test tries vendor hooks reached by reflection, a system property or a package feature,
 * then the platform's display cutout on API 28 and later. The first answer is kept in a static
 * cache and returned for every later call, whatever activity is passed. adjustForNotch drives this
 * by taking the top resumed activity from ActivityTracker. Every vendor check catches its
 * reflection failures and reports false.
 */
package com.lanrera.zxbook.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.AppHelper;
import com.lanrera.zxbook.utils.statusbar.StatusBarUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class NotchScreenUtil {

    private static final String TAG = "NotchScreenUtil";

    /**
     * Null until hasNotch first runs; from then on it holds that first result for the rest of the
     * process.
     */
    private static Boolean hasNotchCache;

    private static boolean hasNotch(Activity activity) {
        // The checks short-circuit from left to right, so once one vendor check returns true the
        // later ones, including the cutout lookup, never run.
        if (hasNotchCache == null) {
            hasNotchCache = (isXiaomiNotch() || isMeizuNotch() || isHuaweiNotch() || isOppoNotch() || isVivoNotch() || getDisplayCutout(activity) != null);
        }
        return hasNotchCache;
    }

    /**
     * Returns originHeight unchanged when no activity is resumed or no notch is found; otherwise,
     * for example, 100 plus a 72 px status bar gives 172.
     */
    public static int adjustForNotch(int originHeight) {
        Activity activity = ActivityTracker.getInstance().getTopResumedActivity();
        if (activity != null && hasNotch(activity)) {
            int statusHeight = StatusBarUtils.getStatusBarHeight(AppHelper.getContext());
            return originHeight + statusHeight;
        }
        return originHeight;
    }

    /**
     * Returns null below API 28 and when the decor view has no root insets yet, which happens
     * before it is attached to a window.
     */
    public static DisplayCutout getDisplayCutout(Activity activity) {
        final View decorView = activity.getWindow().getDecorView();
        if (decorView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final WindowInsets insets = decorView.getRootWindowInsets();
            if (insets != null) {
                return insets.getDisplayCutout();
            }
        }
        return null;
    }

    // 判断是否为小米带刘海的手机
    public static boolean isXiaomiNotch() {
        // Stays 0 on other manufacturers and when the reflective call fails, so only a property
        // value of exactly 1 counts as a notch.
        int result = 0;
        if (isXiaomiDevice()) {
            try {
                ClassLoader classLoader = AppHelper.getContext().getClassLoader();
                @SuppressLint("PrivateApi")
                Class SystemProperties = classLoader.loadClass("android.os.SystemProperties");
                //参数类型
                @SuppressWarnings("rawtypes") Class[] paramTypes = new Class[2];
                paramTypes[0] = String.class;
                paramTypes[1] = int.class;
                Method getInt = SystemProperties.getMethod("getInt", paramTypes);
                //参数
                Object[] params = new Object[2];
                params[0] = "ro.miui.notch";
                params[1] = 0;
                // Calls the hidden static SystemProperties.getInt(key, default) with default 0, so
                // an unset property also reads as no notch.
                result = (Integer) getInt.invoke(SystemProperties, params);
            } catch (Exception e) {
                Logger2.info(TAG, "xiaomi notch screen judge");
            }
        }
        return result == 1;
    }

    // 判断是否为小米设备
    public static boolean isXiaomiDevice() {
        return "Xiaomi".equals(Build.MANUFACTURER);
    }

    /**
     * Reads a static boolean field of a vendor class; when the class or field is missing the
     * exception is logged and false is returned.
     */
    public static boolean isMeizuNotch() {
        boolean hasNotch = false;
        try {
            Class c = Class.forName("flyme.config.FlymeFeature");
            Field field = c.getDeclaredField("IS_FRINGE_DEVICE");
            hasNotch = (boolean) field.get(null);
        } catch (Exception e) {
            Logger2.error(TAG, "hasNotchAtMeizu Exception");
        }
        return hasNotch;
    }

    /**
     * Catches Throwable as well as Exception, so even linkage errors from the vendor class end in
     * false.
     */
    public static boolean isHuaweiNotch() {
        boolean hasNotch = false;
        try {
            ClassLoader classLoader = AppHelper.getContext().getClassLoader();
            Class HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method hasNotch1 = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            hasNotch = (boolean) hasNotch1.invoke(HwNotchSizeUtil);
        } catch (Exception e) {
            Logger2.info(TAG, "hasNotchAtHuawei Exception");
        } catch (Throwable be) {
            //ignore
        }
        return hasNotch;
    }

    public static boolean isVivoNotch() {
        boolean hasNotch = false;
        try {
            ClassLoader classLoader = AppHelper.getContext().getClassLoader();
            Class FtFeature = classLoader.loadClass("android.util.FtFeature");
            Method isFeatureSupport = FtFeature.getMethod("isFeatureSupport", int.class);
            // Passes a fixed feature flag to the vendor's static isFeatureSupport method; any
            // failure leaves the result false.
            hasNotch = (boolean) isFeatureSupport.invoke(FtFeature, 0x00000020);
        } catch (Exception e) {
            Logger2.info(TAG, "hasNotchAtVivo Exception");
        } catch (Throwable e) {
            // ignore
        }
        return hasNotch;
    }

    /**
     * Unlike the other checks this uses the public PackageManager feature query, so it needs no
     * reflection or exception handling.
     */
    public static boolean isOppoNotch() {
        return AppHelper.getContext().getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }
}
