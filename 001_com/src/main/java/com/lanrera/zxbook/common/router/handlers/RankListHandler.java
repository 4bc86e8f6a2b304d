/*
 * Opens the book store tab at a given page for /ranklist links and passes the channel string on as
 * given.
 */
package com.lanrera.zxbook.common.router.handlers;

import android.content.Context;
import android.net.Uri;

import com.lanrera.android.log.Logger2;
import com.lanrera.zxbook.MainActivity;
import com.lanrera.zxbook.common.router.UriHandler;

/**
 * 排行榜
 */
public class RankListHandler implements UriHandler {

    @Override
    public void handle(Context context, Uri uri) {
        String channel = uri.getQueryParameter("channel");
        String pageIdStr = uri.getQueryParameter("pageId");
        long pageId = 0;
        // A missing or non-numeric pageId throws NumberFormatException, which is logged and leaves
        // pageId at 0.
        try {
            pageId = Long.valueOf(pageIdStr);
        } catch (NumberFormatException e) {
            Logger2.logWarn("pageIdStr = " + pageIdStr, e);
        }
        MainActivity.startBookStoreAt(context, pageId, channel);
    }

    @Override
    public String getPath() {
        return "/ranklist";
    }
}
