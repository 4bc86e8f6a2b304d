/*
 * Opens a partner web page from a /partner_website link and passes the url and title query values
 * straight to PartnerWebsiteActivity.
 */
package com.lanrera.zxbook.common.router.handlers;

import android.content.Context;
import android.net.Uri;

import com.lanrera.zxbook.common.router.UriHandler;
import com.lanrera.zxbook.hybrid.partner.PartnerWebsiteActivity;

/**
 * 打开合作方网站
 */
public class PartnerWebsiteHandler implements UriHandler {
    @Override
    public void handle(Context context, Uri uri) {
        String url = uri.getQueryParameter("url");
        String title = uri.getQueryParameter("title");
        // Refresh stays on unless the value is "false" in any case, and a token is requested only
        // when needToken is "true".
        boolean enableRefresh = !Boolean.FALSE.toString().equalsIgnoreCase(uri.getQueryParameter("enableRefresh"));
        boolean needToken = Boolean.TRUE.toString().equalsIgnoreCase(uri.getQueryParameter("needToken"));

        PartnerWebsiteActivity.start(context, url, title, enableRefresh, needToken);
    }

    @Override
    public String getPath() {
        return "/partner_website";
    }
}
