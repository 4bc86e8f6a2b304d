/*
 * Creates the AbsHybrid for an Activity. A class named by hybridName is loaded by reflection,
 * otherwise the settable default class, initially Hybrid, is used. The instance is built through
 * that class's public (Activity, WebView) constructor.
 */
package com.lanrera.android.hybrid;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.WebView;
import com.lanrera.android.log.Logger2;

/**
 * 获取Hybrid的范例
 */
public class HybridFactory {

    private static Class<? extends AbsHybrid> defaultHybridClass = Hybrid.class;

    /**
     * A null argument is logged and ignored, so the previous default stays.
     */
    public static void setDefaultHybridClass(Class<? extends AbsHybrid> hybridClass) {
        if (hybridClass != null) {
            defaultHybridClass = hybridClass;
        } else {
            Logger2.error("HybridFactory", "setDefaultHybridClass for hybridClass param should not be null");
        }
    }

    public static AbsHybrid create(Activity activity, WebView webView, String hybridName) {
        Class<? extends AbsHybrid> clazz = null;
        if ((clazz = findHybridClass(hybridName)) == null) {
            clazz = defaultHybridClass;
        }

        try {
            return clazz.getConstructor(Activity.class, WebView.class).newInstance(activity, webView);
        } catch (Exception e) {
            // Any reflection failure is rethrown as IllegalArgumentException carrying the cause.
            throw new IllegalArgumentException("HybridFactory-The create progress should be OK!!!", e);
        }
    }

    private static Class<? extends AbsHybrid> findHybridClass(String hybridName) {
        Class<?> clazz = null;
        // A null or empty name returns null. So does an unknown class name, after its
        // ClassNotFoundException is printed. In both cases create falls back to the default class.
        if (TextUtils.isEmpty(hybridName)) {
            return null;
        }

        try {
            clazz = Class.forName(hybridName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return (Class<? extends AbsHybrid>) clazz;
    }
}
