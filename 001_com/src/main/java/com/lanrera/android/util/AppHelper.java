/*
 * Holds the Application in a static field so code without a Context can reach it and its
 * Resources. setApplication must run first: getContext throws IllegalStateException while the
 * field is null, and every resource getter reads the field directly.
 */
package com.lanrera.android.util;

import android.app.Application;
import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;

public class AppHelper {

    /**
     * Shared by every getter below. It stays null until setApplication is called and is replaced
     * by each later call.
     */
    private static Application application;
    private static Boolean debuggable;

    public static void setApplication(Application app) {
        application = app;
    }

    public static Context getContext() {
        if (application == null) {
            throw new IllegalStateException("call setApplication in Application.attachBaseContext");
        }

        return application;
    }

    /**
     * Unlike getContext, this returns null rather than throwing when setApplication has not run.
     */
    public static Application getApplication() {
        return application;
    }

    public static float getDimension(@DimenRes int id) {
        return application.getResources().getDimension(id);
    }

    public static float getDimensionPixelSize(@DimenRes int id) {
        return application.getResources().getDimensionPixelSize(id);
    }

    public static String getString(int resId) {
        return application.getResources().getString(resId);
    }

    public static String getFormattedString(int resId, Object... formatArgs) {
        return application.getResources().getString(resId, formatArgs);
    }

    public static Integer getColor(@ColorRes int resId) {
        return application.getResources().getColor(resId);
    }

}
