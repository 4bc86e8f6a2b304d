/*
 * Handles /usercenter by opening UserInfoActivity with only the context; no query parameter is
 * read.
 */
package com.lanrera.zxbook.common.router.handlers;

import android.content.Context;
import android.net.Uri;

import com.lanrera.zxbook.common.router.UriHandler;
import com.lanrera.zxbook.user.account.UserInfoActivity;

public class UserCenterUriHandler implements UriHandler {
    @Override
    public void handle(Context context, Uri uri) {
        UserInfoActivity.start(context);
    }

    @Override
    public String getPath() {
        return "/usercenter";
    }

}
