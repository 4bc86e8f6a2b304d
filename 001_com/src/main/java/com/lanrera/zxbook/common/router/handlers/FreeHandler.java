/*
 * Routes /free links to the main screen's free tab through MainActivity.startFree and reads
 * nothing from the URI.
 */
package com.lanrera.zxbook.common.router.handlers;

import android.content.Context;
import android.net.Uri;

import com.lanrera.zxbook.MainActivity;
import com.lanrera.zxbook.common.router.UriHandler;

/**
 * 打开免费tab页面
 */
public class FreeHandler implements UriHandler {

    @Override
    public void handle(Context context, Uri uri) {
        MainActivity.startFree(context);
    }

    @Override
    public String getPath() {
        return "/free";
    }
}
