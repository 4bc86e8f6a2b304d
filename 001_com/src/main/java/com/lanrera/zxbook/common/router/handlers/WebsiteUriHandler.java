/*
 * Handles /website by opening the url query parameter in one of two web view screens, chosen by
 * the full_webview flag.
 */
package com.lanrera.zxbook.common.router.handlers;

import android.content.Context;
import android.net.Uri;

import com.lanrera.zxbook.base.arch.FullWebViewActivity;
import com.lanrera.zxbook.base.arch.WebViewActivity;
import com.lanrera.zxbook.common.router.UriHandler;

public class WebsiteUriHandler implements UriHandler{

    @Override
    public void handle(Context context, Uri uri) {
        String url = uri.getQueryParameter("url");
        String title = uri.getQueryParameter("title");
        // full_webview=true, in any letter case, opens FullWebViewActivity with the url alone, so
        // the title is not used.
        if (Boolean.TRUE.toString().equalsIgnoreCase(uri.getQueryParameter("full_webview"))) {
            FullWebViewActivity.start(context, url);
        } else {
            String refreshStr = uri.getQueryParameter("enableRefresh");
            // Refresh stays on unless enableRefresh equals false, ignoring case; a missing value
            // or one such as yes keeps it enabled.
            WebViewActivity.start(context, url, title, !Boolean.FALSE.toString().equalsIgnoreCase(refreshStr));
        }
    }

    @Override
    public String getPath() {
        return "/website";
    }
}
