/*
 * Formats a JavaScript call from Gson-encoded arguments and posts it to the main thread, where
 * WebView calls must run. method returns the same instance, so a call reads
 * JsCallDispatcher.of(obj).method(m).send(key, result, webView).
 */
package com.lanrera.android.hybrid.dispatcher;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

import com.google.gson.Gson;

/**
 * Calls a JavaScript function of the page: OBJECT.METHOD("key", RESULT_JSON), or METHOD(...) when
 * the object name is empty. The default function is "callback"; events use "notifyWeb".
 */
public class JsCallDispatcher {
    private static final Gson GSON = new Gson();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final String object;
    private String method = "callback";

    private JsCallDispatcher(String object) {
        this.object = object;
    }

    public static JsCallDispatcher of(String object) {
        return new JsCallDispatcher(object);
    }

    public JsCallDispatcher method(String method) {
        this.method = method;
        return this;
    }

    public void send(String key, Object result, final WebView webView) {
        if (webView == null) {
            return;
        }
        // Gson quotes and escapes both arguments: with an empty object, key "a" and a null result
        // this yields javascript:callback("a",null).
        final String js = "javascript:" + (TextUtils.isEmpty(object) ? "" : object + ".") + method
                + "(" + GSON.toJson(key) + "," + GSON.toJson(result) + ")";
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(js, null);
            }
        });
    }
}
