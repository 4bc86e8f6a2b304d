/*
 * Handles /open_history by opening EmptyActivity's history view, titled with the open_history
 * string resource; nothing in the uri except its path is used.
 */
package com.lanrera.zxbook.common.router.handlers;

import android.content.Context;
import android.net.Uri;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.book.history.EmptyActivity;
import com.lanrera.zxbook.common.router.UriHandler;

public class OpenHistoryUriHandler implements UriHandler{
    @Override
    public void handle(Context context, Uri uri) {
        EmptyActivity.startHistory(context, context.getString(R.string.open_history));
    }

    @Override
    public String getPath() {
        return "/open_history";
    }
}
