/*
 * Collects the shared constants of the ad code: keys for request-frequency settings, log tags,
 * provider codes, ad source kinds and placement codes. It also holds the nested ErrorCode group of
 * int codes and the ErrorMsg group of text labels. Every field is a static final compile-time
 * constant, so Java copies its value into each class that uses it, and a changed value only takes
 * effect in classes that are recompiled.
 */
package com.lanrera.android.ad.base;

import android.support.annotation.Keep;

@Keep
public class AdConsts {
    // 请求广告的频率
    public static final String AD_FREQUENCY = "frequency";
    // 请求渠道频控
    public static final String AD_CHANNEL_FREQUENCY = "channel_frequency";
    //ad tag
    public static final String AD_TAG = "ZxAdLogger";
    /**
     * This is a log tag kept apart from AD_TAG.
     */
    public static final String MZ_STAT_TAG = "MzStat";

    /**
     * This is a log tag of its own, used for download events.
     */
    public static final String AD_DOWNLOAD_TAG = "ZxAdDownload";

    //ad code
    public static final String AD_CODE_CSJ = "CSJ";
    /**
     * Provider codes are matched as exact, case-sensitive strings, so a value arriving in another
     * case will not match.
     */
    public static final String AD_CODE_GDT = "GDT";
    public static final String AD_CODE_JN = "JN";
    public static final String AD_CODE_WY = "WY";
    public static final String AD_CODE_MZ = "MZ";

    //ad source
    public static final String AD_SOURCE_THIRD_SDK = "SDK";
    /**
     * These are the two source kinds, an external ad SDK or the app's own ads, written as
     * uppercase strings.
     */
    public static final String AD_SOURCE_SELF = "SELF";

    //开屏位置编码
    public static final String SPLASH_POS_CODE = "first";
    //激励视频位置编码
    public static final String REWARD_VIDEO_POS_CODE = "reward_video";
    //章末页
    public static final String CHAPTER_END_POS_CODE = "chapter_end";
    //插屏
    public static final String READER_POS_CODE = "interstitial";

    //错误信息码
    @Keep
    public static class ErrorCode {
        //没有广告供应商
        public static final int ERROR_NO_AD_PROVIDER = -3000;
        //没有广告组数据
        public static final int ERROR_NO_AD_GROUP_DATA = -3001;
        //开屏广告没有配置自投的开屏广告数据
        public static final int ERROR_NO_FIRST_SCREEN_DATA = -3002;
        //Glide加载图片失败
        public static final int ERROR_GLIDE_LOAD_IMG = -3003;
        //没有广告相关信息
        public static final int ERROR_NO_AD_INFO_DATA = -3004;
        //头条SDK初始化失败
        public static final int ERROR_TT_AD_NO_INIT = -3005;
        //头条激励视频加载失败
        public static final int ERROR_TT_REWARD_VIDEO = -3006;
        //广告信息没有返回
        public static final int ERROR_AD_INFO_EMPTY = -3007;
        //GDT广告没有找到可以展示的Activity
        public static final int ERROR_GDT_AD_ACTIVITY_NULL = -3008;
        //网易SDK初始化失败
        public static final int ERROR_WY_AD_NO_INIT = -3009;
        //免广期内
        public static final int AD_FREE = -3010;
        //配置为空
        public static final int ERROR_CONFIG_EMPTY = -3011;
        //没有找到对应的广告位
        public static final int ERROR_NO_FIND_AD_SLOT = -3012;
        //没有找到可以匹配的广告
        public static final int ERROR_NO_FIND_MATCH_AD = -3013;
        //广点通错误信息为空
        public static final int ERROR_GDT_ERROR_NULL = -3014;
        //广点通未知错误
        public static final int ERROR_GDT_ERROR_UNKNOWN = -3015;
        //网易未知错误
        public static final int ERROR_WY_ERROR_UNKNOWN = -3016;
        //自投开屏广告
        public static final int ERROR_SELF_SPLASH_AD = -3017;
        //鱼丸包解析错误
        public static final int ERROR_FISH_CODE_PARSE_ERROR = -8000;
        //渲染错误
        public static final int ERROR_CODE_RENDER_ERROR = -8001;

        //MZ开屏广告错误
        public static final int ERROR_MZ_SPLASH_AD = -7000;

        /**
         * This code sits apart from the other groups, at -3000 to -3017, -7000 and -8000 to -8001.
         * Every code is negative and distinct, which a caller comparing ints relies on.
         */
        public static final int COMMON_ERROR = -2000;
    }

    //错误信息
    @Keep
    public static class ErrorMsg {
        /**
         * Unlike ErrorCode, these are lowercase snake_case strings, not numbers.
         */
        public static final String AD_PARSE_ERROR = "ad_parse_error";
        public static final String NO_AD_INFO_ERROR = "no_ad_info_error";
        public static final String TT_REWARD_VIDEO_ERROR = "tt_reward_video_error";
        public static final String GDT_UNKNOWN_ERROR = "gdt_unknown_error";
        public static final String WY_UNKNOWN_ERROR = "wy_unknown_error";
        public static final String SELF_FIRSTSCREENAD_IS_NULL = "self_first_screen_ad_is_null";
        /**
         * This is the text label for a render failure.
         */
        public static final String AD_RENDER_ERROR = "ad_render_error";
    }


}
