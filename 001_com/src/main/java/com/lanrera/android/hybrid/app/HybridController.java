/*
 * Owns one AbsHybrid for an activity's WebView. start picks the hybrid class named in the intent,
 * creates it through HybridFactory and configures it, and the lifecycle methods then forward to
 * it. The static readers take values either from the query of a website-scheme intent's data URI
 * or from ordinary extras, so a page can be opened by link or from code.
 */
package com.lanrera.android.hybrid.app;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.webkit.WebView;

import com.lanrera.android.hybrid.AbsHybrid;
import com.lanrera.android.hybrid.HybridFactory;

@Keep
public class HybridController {
    public static final String WEBSITE_SCHEME = "website";
    private final Activity mActivity;
    private AbsHybrid mHybrid;
    private final WebView mWebView;

    public HybridController(Activity activity, WebView webView) {
        this.mActivity = activity;
        this.mWebView = webView;
    }

    public void start(Intent intent) {
        // start must run before resume, pause and the other forwards: they use mHybrid directly
        // and throw NullPointerException while it is null.
        mHybrid = HybridFactory.create(mActivity, mWebView, getHybridClassName(intent));
        mHybrid.configAll(intent);
    }

    public AbsHybrid getHybrid() {
        if (mHybrid == null) {
            throw new IllegalStateException("should be inited");
        }
        return mHybrid;
    }

    public void resume() {
        mHybrid.onResume();
    }

    public void pause() {
        mHybrid.onPause();
    }

    public void onBackPressed() {
        mHybrid.onBackPressed();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mHybrid.onActivityResult(requestCode, resultCode, data);
    }

    public void destroy() {
        mHybrid.onDestroy();
    }

    public void refresh() {
        mWebView.reload();
    }


    /**
     * get hybridClassName by intent
     */

    public static String getHybridClassName(@NonNull Intent intent) {
        if (WEBSITE_SCHEME.equals(intent.getScheme())) {
            // For website-scheme intents the data URI must be non-null; a missing parameter gives
            // a null class name.
            return intent.getData().getQueryParameter("hybridClassName");

        } else {
            return  intent.getStringExtra("hybridClassName");
        }
    }

    /**
     * getBoolean data
     */
    public static boolean getBoolean(Intent intent, String key, boolean defaultValue) {
        boolean result = defaultValue;
        if (WEBSITE_SCHEME.equals(intent.getScheme())) {
            String param = intent.getData().getQueryParameter(key);
            if (param != null) {
                // parseBoolean gives true only for "true", ignoring case; "1" or "yes" give false
                // rather than the default.
                result = Boolean.parseBoolean(param);
            }
        } else {
            result = intent.getBooleanExtra(key, result);
        }
        return result;
    }

    /**
     * get String data
     */
    public static String getString(Intent intent, String key, String defaultValue) {
        String result = defaultValue;
        if (WEBSITE_SCHEME.equals(intent.getScheme())) {
            result = intent.getData().getQueryParameter(key);
        } else {
            result = intent.getStringExtra(key);
        }
        // A key missing on either path falls back to defaultValue, but an empty query value such
        // as "?url=" is returned as "".
        return result != null ? result : defaultValue;
    }

    /**
     * get int data
     *
     * @param intent intent
     * @param key    key
     * @param value  default value
     */
    public static int getInt(Intent intent, String key, int value) {
        if (WEBSITE_SCHEME.equals(intent.getScheme())) {
            String param = intent.getData().getQueryParameter(key);
            try {
                // A missing or non-numeric parameter such as "abc" throws and keeps the default,
                // while "42" gives 42.
                value = Integer.parseInt(param);
            } catch (Exception ignored) {
            }
        } else {
            value = intent.getIntExtra(key, value);
        }
        return value;
    }
}
