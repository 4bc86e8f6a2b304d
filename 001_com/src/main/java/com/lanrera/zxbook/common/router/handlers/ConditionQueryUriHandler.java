/*
 * Handles /condition_query by opening ExpandFilterFragment with the title parameter and the full
 * uri string, so every query parameter reaches openFromUrl.
 */
package com.lanrera.zxbook.common.router.handlers;

import android.content.Context;
import android.net.Uri;

import com.lanrera.zxbook.book.bookstore.filter.ExpandFilterFragment;
import com.lanrera.zxbook.common.router.UriHandler;

public class ConditionQueryUriHandler implements UriHandler{
    @Override
    public void handle(Context context, Uri uri) {
        String title = uri.getQueryParameter("title");
        ExpandFilterFragment.openFromUrl(context, title, uri.toString());
    }

    @Override
    public String getPath() {
        return "/condition_query";
    }
}
