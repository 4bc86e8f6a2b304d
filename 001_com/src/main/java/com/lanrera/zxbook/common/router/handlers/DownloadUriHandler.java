/*
 * Handles /download by starting DownloadActivity for bookId and chapterId, parsed as longs with
 * defaults 0 and -1, together with the constant 6. No other query parameter is read.
 */
package com.lanrera.zxbook.common.router.handlers;

import android.content.Context;
import android.net.Uri;

import com.lanrera.android.util.StringUtil;
import com.lanrera.zxbook.book.download.DownloadActivity;
import com.lanrera.zxbook.common.router.UriHandler;

public class DownloadUriHandler implements UriHandler{
    @Override
    public void handle(Context context, Uri uri) {
        DownloadActivity.startDownloadFromContext(context,
                StringUtil.parseLong(uri.getQueryParameter("bookId"), 0),
                StringUtil.parseLong(uri.getQueryParameter("chapterId"), -1),
                6);
    }

    @Override
    public String getPath() {
        return "/download";
    }
}
