/*
 * Carries one share request for a SharePlatform, built by chained setters that each return this so
 * calls can be strung together. The platform is fixed at construction; every other field may stay
 * null, since nothing is checked. The bitmap is transient, so serialization skips it.
 */
package com.lanrera.zxbook.common.share;

import android.graphics.Bitmap;

/** One share to a platform: texts, link, and an image as url, file or bitmap. */
public class ShareInfo {
    private final SharePlatform sharePlatform;
    private String title;
    private String text;
    private String titleUrl;
    private String imgUrl;
    private String imgPath;
    private transient Bitmap bitmap;
    private String mark;

    public ShareInfo(SharePlatform sharePlatform) {
        this.sharePlatform = sharePlatform;
    }

    public SharePlatform getSharePlatform() {
        return sharePlatform;
    }

    public String getTitle() {
        return title;
    }

    public ShareInfo setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getText() {
        return text;
    }

    public ShareInfo setText(String text) {
        this.text = text;
        return this;
    }

    public String getTitleUrl() {
        return titleUrl;
    }

    public ShareInfo setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
        return this;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public ShareInfo setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
        return this;
    }

    public String getImgPath() {
        return imgPath;
    }

    public ShareInfo setImgPath(String imgPath) {
        this.imgPath = imgPath;
        return this;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public ShareInfo setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        return this;
    }

    public String getMark() {
        return mark;
    }

    public ShareInfo setMark(String mark) {
        this.mark = mark;
        return this;
    }

    @Override
    public String toString() {
        // Leaves out text and the bitmap; a null field prints as null.
        return "ShareInfo{" + sharePlatform + ", title=" + title + ", titleUrl=" + titleUrl + ", imgUrl=" + imgUrl + ", imgPath=" + imgPath + ", mark=" + mark + "}";
    }
}
