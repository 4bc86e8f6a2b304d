/*
 * Sends page console messages to the on-screen debug log and asks the user before granting
 * geolocation to a page. It keeps the Activity and WebView taken from the AbsHybrid it is built
 * with.
 */
package com.lanrera.android.hybrid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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

        // The entry is logged in red. appendLog always writes to Logger2 but only draws in the
        // panel while debugging is enabled.
        String msg = String.format("[%s] sourceID: %s lineNumber: %d message: %s", consoleMessage.message(), sourceID, lineNumber, message);
        WebDebugHelper.appendLog(webView, "[console]" + msg, Color.RED);
        // Returning the superclass result keeps the default console handling.
        return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
        //弹框询问用户，不记住选择
        new AlertDialog.Builder(activity)
                .setMessage(origin + " 请求获取您的位置")
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The arguments are origin, allow and retain; retain false grants only
                        // this request, so the prompt appears again next time. The dialog cannot
                        // be cancelled, so one of the two buttons always answers the callback.
                        callback.invoke(origin, true, false);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.invoke(origin, false, false);
                    }
                })
                .show();
    }
}
