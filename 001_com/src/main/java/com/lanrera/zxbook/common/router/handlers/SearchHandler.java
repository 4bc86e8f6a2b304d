/*
 * Routes /search links to SearchActivity and does not read the URI or its query parameters.
 */
package com.lanrera.zxbook.common.router.handlers;

import android.content.Context;
import android.net.Uri;

import com.lanrera.zxbook.book.search.SearchActivity;
import com.lanrera.zxbook.common.router.UriHandler;

/**
 * 搜索
 */
public class SearchHandler implements UriHandler {

    @Override
    public void handle(Context context, Uri uri) {
        SearchActivity.start(context);
    }

    @Override
    public String getPath() {
        return "/search";
    }
}
