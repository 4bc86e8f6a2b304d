/*
 * Handles /discountlist by opening BookListFragment with the constant 5, the id parameter parsed
 * as a long with 0 as default, and the title, using the four-argument start.
 */
package com.lanrera.zxbook.common.router.handlers;

import android.content.Context;
import android.net.Uri;

import com.lanrera.android.util.StringUtil;
import com.lanrera.zxbook.book.list.BookListFragment;
import com.lanrera.zxbook.common.router.UriHandler;

public class DiscountListUriHandler implements UriHandler{
    @Override
    public void handle(Context context, Uri uri) {
        String title = uri.getQueryParameter("title");
        BookListFragment.start(context, 5, StringUtil.parseLong(uri.getQueryParameter("id"), 0), title);
    }

    @Override
    public String getPath() {
        return "/discountlist";
    }
}
