/*
 * Handles /bind_account by opening FirstChargeTipBindAccountActivity; the uri's query parameters
 * are never read.
 */
package com.lanrera.zxbook.common.router.handlers;

import android.content.Context;
import android.net.Uri;

import com.lanrera.zxbook.common.charge.FirstChargeTipBindAccountActivity;
import com.lanrera.zxbook.common.router.UriHandler;

public class BindAccountUriHandler implements UriHandler {
    @Override
    public void handle(Context context, Uri uri) {
        FirstChargeTipBindAccountActivity.start(context);
    }

    @Override
    public String getPath() {
        return "/bind_account";
    }
}
