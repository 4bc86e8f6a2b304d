/*
 * Handles /bookdetail by opening BookDetailActivity for the bookId query parameter, parsed as a
 * long with 0 as default, and passes the literal string BookDetailUriHandler as the third
 * argument.
 */
package com.lanrera.zxbook.common.router.handlers;

import android.content.Context;
import android.net.Uri;

import com.lanrera.android.util.StringUtil;
import com.lanrera.zxbook.book.detail.BookDetailActivity;
import com.lanrera.zxbook.common.router.UriHandler;

public class BookDetailUriHandler implements UriHandler {
    @Override
    public void handle(Context context, Uri uri) {
        BookDetailActivity.start(context, StringUtil.parseLong(uri.getQueryParameter("bookId"), 0), "BookDetailUriHandler");
    }

    @Override
    public String getPath() {
        return "/bookdetail";
    }
}
