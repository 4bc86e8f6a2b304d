/*
 * Installs and removes the hybrid browser helpers on a WebView. addSupport attaches the
 * DownloadBridge returned for the view's context and registers three JavaScript interfaces under
 * fixed global names, and onDestroy removes those names and detaches the bridge. The names passed
 * to removeJavascriptInterface must match those used when adding, so the two methods have to
 * change together.
 */
package com.lanrera.android.hybrid.support.browser;

import android.content.Context;
import android.support.annotation.Keep;
import android.webkit.WebView;

import com.lanrera.android.hybrid.support.browser.download.DownloadBridge;
import com.lanrera.android.hybrid.support.browser.jsinterface.EventJsInterface;
import com.lanrera.android.hybrid.support.browser.jsinterface.MzJsInterface;
import com.lanrera.android.hybrid.support.browser.jsinterface.MzPrivateJsInterface;

@Keep
public class BrowserSupport {

    public static void addSupport(WebView webView) {
        Context context = webView.getContext();
        DownloadBridge.getInstance(context).attach(webView);
        // Each interface object is built with the WebView's own context, and page script reaches
        // it through the quoted name.
        webView.addJavascriptInterface(new MzJsInterface(context), "MzJavascriptInterface");
        webView.addJavascriptInterface(new MzPrivateJsInterface(context), "MzPrivateJavascriptInterface");
        webView.addJavascriptInterface(new EventJsInterface(context), "EventJavascriptInterface");
    }

    public static void onDestroy(WebView webView) {
        webView.removeJavascriptInterface("MzJavascriptInterface");
        webView.removeJavascriptInterface("MzPrivateJavascriptInterface");
        webView.removeJavascriptInterface("EventJavascriptInterface");
        // Detaches after the interfaces are removed, looking up the bridge the same way addSupport
        // did.
        DownloadBridge.getInstance(webView.getContext()).detach(webView);
    }
}
