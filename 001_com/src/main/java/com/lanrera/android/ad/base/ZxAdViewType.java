/*
 * Names the ad view layouts. Each constant carries a string key in mType, which is the constant's
 * own name in lower case; AD_VIEW_SPLASH_ZX, for example, maps to "ad_view_splash_zx".
 */
package com.lanrera.android.ad.base;

import android.support.annotation.Keep;

/**
 * 广告ViewType
 */
@Keep
public enum ZxAdViewType {
    /**
     * The constants fall into big and small picture feeds, banners, floating widgets, video,
     * interaction and splash layouts, several of which have a _ZX variant.
     */
    AD_VIEW_BIG_PIC("ad_view_big_pic"),
    AD_VIEW_FEED_DIALOG("ad_view_feed_dialog"),
    AD_VIEW_BIG_PIC_ZX("ad_view_big_pic_zx"),

    AD_VIEW_SMALL_PIC("ad_view_small_pic"),
    AD_VIEW_SMALL_PIC_ZX("ad_view_small_pic_zx"),

    AD_VIEW_BANNER_BIG("ad_view_banner_big"),
    AD_VIEW_BANNER_BIG_TEXT("ad_view_banner_big_text"),

    AD_VIEW_FLOAT_WIDGET("ad_view_float_widget"),
    AD_VIEW_FLOAT_DIALOG_ZX("ad_view_float_dialog_zx"),
    AD_VIEW_VIDEO("ad_view_video"),
    AD_VIEW_VIDEO_FEED("ad_view_video_feed"),
    AD_VIEW_FULLSCREEN_VIDEO_FEED("ad_view_fullscreen_video_feed"),
    AD_VIEW_INTERACTION("ad_view_interaction"),
    AD_VIEW_SPLASH("ad_view_splash"),
    AD_VIEW_SPLASH_ZX("ad_view_splash_zx"),
    AD_VIEW_SPLASH_FLOAT_DIALOG("ad_view_splash_float_dialog"),

    AD_VIEW_BANNER_SMALL_CSJ("ad_view_banner_small_csj"),
    AD_VIEW_BANNER_SMALL("ad_view_banner_small"),
    AD_VIEW_BANNER_SMALL_ZX("ad_view_banner_small_zx"),

    AD_VIEW_SPLASH_FLOAT_DIALOG_ZX("ad_view_splash_float_dialog_zx"),

    AD_VIEW_BIG_PIC_VERTICAL("ad_view_big_pic_vertical"),
    AD_VIEW_FEED_PIC("ad_view_feed_pic"),
    AD_VIEW_FEED_VIDEO("ad_view_feed_video"),
    AD_VIEW_FEED_BANNER_CHOICENESS("ad_view_feed_banner_choiceness"),
    AD_VIEW_FEED_ENTRY_CHOICENESS("ad_view_feed_entry_choiceness")
    ;

    /**
     * Holds the string form of the layout. It matches name().toLowerCase() for every constant
     * declared here, so a new constant should keep that pattern if callers rely on either form.
     */
    public String mType;

    ZxAdViewType(String type) {
        this.mType = type;
    }
}
