package com.lanrera.android.hybrid;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.WebView;
import com.reflect.core.util.Instantiator;
import com.lanrera.android.log.Logger2;

/**
 * 获取Hybrid的范例
 */
public class HybridFactory {

    private static Class<? extends AbsHybrid> defaultHybridClass = Hybrid.class;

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

        Instantiator instantiator = new Instantiator(clazz);
        try {
            return (AbsHybrid) instantiator.newInstance(Activity.class, activity, WebView.class, webView);
        } catch (Exception e) {
            throw new IllegalArgumentException("HybridFactory-The create progress should be OK!!!", e);
        }
    }

    private static Class<? extends AbsHybrid> findHybridClass(String hybridName) {
        Class<?> clazz = null;
        if (TextUtils.isEmpty(hybridName)) {
            return null;
        }

        try {
            Instantiator instantiator = new Instantiator(hybridName);
            Object t = instantiator.newInstance(new Object[]{Activity.class, null, WebView.class, null});
            clazz = t.getClass();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return (Class<? extends AbsHybrid>) clazz;
    }
}
