/*
 * Handles /list_page by passing the whole uri string to PageListActivity.start, so every query
 * parameter reaches that screen.
 */
package com.lanrera.zxbook.common.router.handlers;

import android.content.Context;
import android.net.Uri;

import com.lanrera.zxbook.book.homepage.PageListActivity;
import com.lanrera.zxbook.common.router.UriHandler;

public class ListPageUriHandler implements UriHandler{
    @Override
    public void handle(Context context, Uri uri) {
        PageListActivity.start(context, uri.toString());
    }

    @Override
    public String getPath() {
        return "/list_page";
    }
}
