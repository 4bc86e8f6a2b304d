/*
 * Handles /bookstore by opening MainActivity's book store at a page id and channel taken from the
 * query. A missing channel becomes an empty string. A missing or non-numeric page_id leaves the
 * page id at 0; for example page_id=abc, or a value too large for a long, logs a warning and opens
 * page 0.
 */
package com.lanrera.zxbook.common.router.handlers;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.lanrera.android.log.Logger2;
import com.lanrera.zxbook.MainActivity;
import com.lanrera.zxbook.common.router.UriHandler;

public class BookStoreUriHandler implements UriHandler {
    private static final String TAG = "BookStoreUriHandler";

    @Override
    public void handle(Context context, Uri uri) {
        String pageIdStr = uri.getQueryParameter("page_id");
        String channel = uri.getQueryParameter("channel");
        if (channel == null) {
            channel = "";
        }

        long pageId = 0;
        if (!TextUtils.isEmpty(pageIdStr)) {
            try {
                pageId = Long.valueOf(pageIdStr);
            } catch (NumberFormatException e) {
                Logger2.logWarn(TAG, e);
            }
        }

        MainActivity.startBookStoreAt(context, pageId, channel);
    }

    @Override
    public String getPath() {
        return "/bookstore";
    }
}
