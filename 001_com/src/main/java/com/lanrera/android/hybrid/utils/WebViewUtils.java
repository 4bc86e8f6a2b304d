/*
 * Helpers for tearing down and setting up a WebView. destroyWebView makes two independent
 * reflective passes, over the accessibility manager's state-change listeners and over the
 * application's component callbacks. In each pass it unregisters the first entry whose reflected
 * mContainerView is the given WebView, so those long-lived lists stop holding it. Each pass
 * catches and logs its own failure, so the second still runs if the first fails. The other helpers
 * enable third-party cookies per API level and detach a view from its parent.
 */
package com.lanrera.android.hybrid.utils;

import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lanrera.android.reflect.Reflect;
import com.lanrera.android.log.Logger2;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class WebViewUtils {
    public static void destroyWebView(Context context, WebView webView) {
        // 解决context导致的内存泄漏
        try {
            Class clz = AccessibilityManager.class;
            AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
            CopyOnWriteArrayList<AccessibilityManager.AccessibilityStateChangeListener> changeListeners
                    = (CopyOnWriteArrayList<AccessibilityManager.AccessibilityStateChangeListener>) Reflect.getField(am, clz, "mAccessibilityStateChangeListeners");

            // Listeners without an mContainerView field are skipped. Matching is by identity, and
            // only the first match is removed.
            for (AccessibilityManager.AccessibilityStateChangeListener listener : changeListeners) {
                WebView webview;
                try {
                    webview = (WebView) Reflect.getField(listener, listener.getClass(), "mContainerView");
                } catch (Exception e) {
                    continue;
                }
                if (webview == webView) {
                    am.removeAccessibilityStateChangeListener(listener);
                    break;
                }
            }
        } catch (Exception e) {
            Logger2.error("WebViewUtils", "reflectDestroyWebview1: " + e);
        }

        try {
            Class clz = Application.class;
            // The cast assumes the application context is an Application; if it is not, the pass
            // is logged and abandoned.
            Application app = (Application) context.getApplicationContext();
            ArrayList<ComponentCallbacks> componentCallbacks = (ArrayList<ComponentCallbacks>) Reflect.getField(app, clz, "mComponentCallbacks");
            // The loop stops right after unregistering, so it never goes on iterating an ArrayList
            // that the call has just changed.
            for (ComponentCallbacks componentCallback : componentCallbacks) {
                WebView webview;
                try {

                    // this$0 is the enclosing instance of an inner-class callback; its
                    // mContainerView is what gets compared with the WebView.
                    Object obj = Reflect.getField(componentCallback, componentCallback.getClass(), "this$0");

                    webview = (WebView) Reflect.getField(obj, obj.getClass(), "mContainerView");
                } catch (Exception e) {
                    continue;
                }
                if (webview == webView) {
                    app.unregisterComponentCallbacks(componentCallback);
                    break;
                }
            }
        } catch (Exception e) {
            Logger2.error("WebViewUtils", "reflectDestroyWebview2: " + e);
        }
    }

    public static void allowThirdPartyCookies(WebView webView) {
        // From API 21 CookieManager handles it; older levels try a WebSettings method by
        // reflection and only log if it is missing.
        if (Build.VERSION.SDK_INT >= 21) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        } else {
            try {
                Reflect.invokeMethod(WebSettings.class, webView.getSettings(), "setAcceptThirdPartyCookies", new Class[]{boolean.class}, new Object[]{true});
            } catch (Exception e) {
                Logger2.error("WebViewUtils", "setAcceptThirdPartyCookies: " + e);
            }
        }
    }

    public static void removeFromParent(View view) {
        // Null views and views with no ViewGroup parent are left untouched.
        if (view == null) return;

        ViewParent viewParent = view.getParent();
        if (viewParent instanceof ViewGroup) {
            ((ViewGroup) viewParent).removeView(view);
        }
    }
}
