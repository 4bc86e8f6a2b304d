/*
 * Handles /welfare by calling MainActivity.startWelfare; the uri's query parameters play no part.
 */
package com.lanrera.zxbook.common.router.handlers;

import android.content.Context;
import android.net.Uri;

import com.lanrera.zxbook.MainActivity;
import com.lanrera.zxbook.common.router.UriHandler;

public class WelfareUriHandler implements UriHandler {

    @Override
    public void handle(Context context, Uri uri) {
        MainActivity.startWelfare(context);
    }

    @Override
    public String getPath() {
        return "/welfare";
    }
}
