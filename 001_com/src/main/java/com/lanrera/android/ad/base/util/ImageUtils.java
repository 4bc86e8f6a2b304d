/*
 * Helpers for images: loadWebp has Glide load a URL into a WebPImageView, and supportWebP checks a
 * URL's extension to decide whether it names a webp or gif image.
 */
package com.lanrera.android.ad.base.util;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.lanrera.android.ad.base.view.WebPImageView;

/**
 * 和图片相关的工具类
 */
@Keep
public class ImageUtils {

    public static final String IMG_TYPE_WEBP = "webp";
    public static final String IMG_TYPE_GIF = "gif";

    /**
     * 加载 Webp 图片
     */
    public static void loadWebp(WebPImageView imageView, String url) {
        Glide.with(imageView).load(url).into(imageView);
    }

    public static boolean supportWebP(String url) {
        if(TextUtils.isEmpty(url)) {
            return false;
        }
        String type = null;
        // The extension is whatever follows the last dot: "a/b.webp" gives "webp", a URL with no
        // dot leaves type null, and "b.webp?x=1" gives "webp?x=1".
        int index = url.lastIndexOf(".");
        if(index >= 0) {
            type = url.substring(index + 1);
        }
        // The match is exact and case-sensitive, so "WEBP" or an extension with a query string
        // returns false.
        return IMG_TYPE_WEBP.equals(type) || IMG_TYPE_GIF.equals(type);
    }

}
