/*
 * Request parameters for an interstitial ad, carrying a width and height, with the source name
 * fixed as "interaction".
 */
package com.lanrera.android.ad.base.d;

import com.lanrera.android.ad.base.AdRequestBase;

/**
 * 插屏广告请求参数
 */
public class InteractionAd extends AdRequestBase{
    private int width;
    private int height;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Declared final so subclasses cannot change the source name.
     */
    @Override
    public final String getSourceName() {
        return "interaction";
    }
}
