// Stand-in for the welnonia ad core's WebViewUtils: the system's default web user agent.
package com.welnonia.cc;

import android.content.Context;
import android.webkit.WebSettings;

public class WebViewUtils {
    public static String getUserAgent(Context context) {
        try {
            return WebSettings.getDefaultUserAgent(context);
        } catch (RuntimeException e) {
            return System.getProperty("http.agent", "");
        }
    }
}
