/*
 * Handles /catalog by opening CatalogActivity with bookId and chapterId parsed as longs with
 * defaults 0 and -1, the raw bookName, and the fixed values 0 and 3. A missing bookName is passed
 * on as null.
 */
package com.lanrera.zxbook.common.router.handlers;

import android.content.Context;
import android.net.Uri;

import com.lanrera.android.util.StringUtil;
import com.lanrera.zxbook.book.catalog.CatalogActivity;
import com.lanrera.zxbook.common.router.UriHandler;

public class CatalogUriHandler implements UriHandler {
    @Override
    public void handle(Context context, Uri uri) {
        CatalogActivity.start(context,
                StringUtil.parseLong(uri.getQueryParameter("bookId"), 0),
                uri.getQueryParameter("bookName"),
                StringUtil.parseLong(uri.getQueryParameter("chapterId"), -1),
                0, 3);
    }

    @Override
    public String getPath() {
        return "/catalog";
    }
}
