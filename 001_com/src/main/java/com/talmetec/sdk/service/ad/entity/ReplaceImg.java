/*
 * Holds the image URL given at construction and an older URL that can be set later; only the
 * current URL can be read back.
 */
package com.talmetec.sdk.service.ad.entity;

public class ReplaceImg {
    private String oldImgUrl;
    private String imgUrl;

    public ReplaceImg(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setOldImgUrl(String oldImgUrl) {
        this.oldImgUrl = oldImgUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
