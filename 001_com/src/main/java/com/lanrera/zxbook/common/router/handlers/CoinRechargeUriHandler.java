/*
 * Handles /coin_recharge by making sure the user is logged in before RechargePlanActivity opens.
 * Without hasLogin=true, the uri plus that flag goes to RouterLoginActivity, which routes it back
 * here after a successful login, so the second pass takes the first branch.
 */
package com.lanrera.zxbook.common.router.handlers;

import android.content.Context;
import android.net.Uri;

import com.lanrera.zxbook.common.router.RouterLoginActivity;
import com.lanrera.zxbook.common.router.UriHandler;
import com.lanrera.zxbook.user.recharge.RechargePlanActivity;

public class CoinRechargeUriHandler implements UriHandler {
    @Override
    public void handle(Context context, Uri uri) {
        if (Boolean.TRUE.toString().equalsIgnoreCase(uri.getQueryParameter("hasLogin"))) {
            RechargePlanActivity.start(context, 5, "normal");
        } else {
            // Log in first, then come back to this uri
            Uri.Builder builder = uri.buildUpon()
                    .appendQueryParameter("hasLogin", String.valueOf(true));
            RouterLoginActivity.start(context, builder.build());
        }
    }

    @Override
    public String getPath() {
        return "/coin_recharge";
    }
}
