package com.lanrera.android.hybrid;

import android.app.Activity;
import android.graphics.Color;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class HybridChromeClient extends WebChromeClient {

    private WebView webView;
    private Activity activity;

    public HybridChromeClient(AbsHybrid hybrid) {
        this.activity = hybrid.getActivity();
        this.webView = hybrid.getWebView();
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        String message = consoleMessage.message();
        int lineNumber = consoleMessage.lineNumber();
        String sourceID = consoleMessage.sourceId();

        String msg = String.format("[%s] sourceID: %s lineNumber: %d message: %s", consoleMessage.message(), sourceID, lineNumber, message);
        WebDebugHelper.appendLog(webView, "[console]" + msg, Color.RED);
        return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        //信任 没有弹家框询问
        callback.invoke(origin, true, true);
    }
}
