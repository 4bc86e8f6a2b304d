/*
 * Opens a deeplink through an ACTION_VIEW intent and reports whether an activity was started. A
 * placeholder host is first swapped for the app's own package name.
 */
package com.lanrera.android.ad.zx.resource;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Keep;

import com.lanrera.android.log.Logger2;

/**
 * 路由处理类
 */
@Keep
public class Router {
    private static final String DEFAULT_PACKAGE_NAME = "packageName";

    /**
     * deeplink模式相关
     */
    public static boolean handleUri(Context context, Uri uri) {
        // packageName 是占位符，根据uri的host字段替换为本应用包名
        if (DEFAULT_PACKAGE_NAME.equals(uri.getHost())) {
            uri = uri.buildUpon().authority(context.getPackageName()).build();
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        // Any launch failure is logged and turned into false, so callers can fall back instead of
        // catching an exception.
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Logger2.warn("ZxAdLogger", "startActivity exception : " + e.toString());
            return false;
        }
    }
}
