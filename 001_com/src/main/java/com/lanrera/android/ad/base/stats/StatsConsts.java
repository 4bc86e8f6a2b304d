/*
 * Gathers the string keys and values used by ad statistics. Parameter keys such as page_name,
 * ad_slot and ad_response_time name the entries that EventBean.onEvent writes; event ids such as
 * ad_request, ad_exposed and ad_skip name the event being reported. Page names, "unknown"
 * fallbacks, request-type numbers and material-type values give the values some of those keys
 * carry.
 */
package com.lanrera.android.ad.base.stats;

import android.support.annotation.Keep;

@Keep
public class StatsConsts {
    /**
     * Map keys that EventBean.onEvent fills from its fields.
     */
    public static final String PAGE_NAME = "page_name";
    public static final String SOURCE = "source";
    public static final String AD_SLOT = "ad_slot";
    public static final String AD_SLOT_ID = "ad_slot_id";
    /**
     * 广告渠道
     */
    public static final String AD_CHANNEL = "ad_channel";
    /**
     * 统计的事件 id
     */
    public static final String AD_REQUEST = "ad_request";
    /**
     * Event ids passed as eventId, such as ad_skip from the splash listener wrapper.
     */
    public static final String LOAD_AD = "load_ad";
    public static final String AD_REQUEST_SUCCESS = "ad_request_success";
    public static final String NO_AD = "no_ad";
    public static final String AD_EXPOSED = "ad_exposed";
    public static final String AD_CLICKED = "ad_clicked";
    public static final String AD_TIME_OUT = "ad_time_out";
    public static final String AD_BTN_CLICKED = "ad_btn_clicked";
    public static final String CLICK_CLOSE_AD = "click_close_ad";
    public static final String AD_SKIP = "ad_skip";
    public static final String AD_CLOSE = "ad_close";
    public static final String AD_VIDEO_PLAY_START = "ad_video_play_start";
    public static final String AD_VIDEO_PLAY_COMPLETE = "ad_video_play_complete";
    public static final String AD_DOWNLOAD_FINISH = "ad_download_finish";
    public static final String AD_DOWNLOAD_INSTALLED = "ad_download_installed";
    public static final String AD_DOWNLOAD_USER_ACTIVE = "ad_download_user_active";
    public static final String AD_ADDED = "ad_added";
    /**
     * Parameter key for the resource id, although it sits among the event ids.
     */
    public static final String AD_RESOURCE_ID = "ad_resource_id";
    public static final String AD_ERROR = "ad_error";
    /**
     * Keys for the error code and message that go with an error event.
     */
    public static final String AD_ERROR_CODE = "ad_error_code";
    public static final String AD_ERROR_MSG = "ad_error_msg";
    /**
     * Event id for an exposure, kept next to AD_EXPOSED.
     */
    public static final String AD_LOCAL_EXPOSED = "ad_local_exposed";
    /**
     * 广告请求总数量
     */
    public static final String AD_REQUEST_COUNT = "ad_request_count";
    /**
     * 广告请求成功数量
     */
    public static final String AD_REQUEST_SUCCESS_COUNT = "ad_request_success_count";
    /**
     * Values for the page_name key, one for each page that shows ads.
     */
    public static final String PAGE_SPLASH = "splash";
    public static final String PAGE_READER = "reader";
    public static final String PAGE_REWARD_VIDEO = "reward_video";
    public static final String PAGE_UNKNOWN = "page_unknown";
    /**
     * Values for slot, slot id and channel when the real value is not known.
     */
    public static final String SLOT_UNKNOWN = "slot_unknown";
    public static final String SLOT_ID_UNKNOWN = "slot_id_unknown";
    public static final String CHANNEL_UNKNOWN = "channel_unknown";
    /**
     * 第三方广告id
     */
    public static final String AD_API_PROVIDER_CODE = "ad_api_provider_code";
    public static final String AD_API_PROVIDER_ID = "ad_api_provider_id";
    /**
     * 广告请求ID
     */
    public static final String AD_REQUEST_ID = "ad_request_id";
    /**
     * 请求类型
     */
    public static final String AD_REQUEST_TYPE = "ad_request_type";
    /**
     * Values for the AD_REQUEST_TYPE key: 0 for a normal request and 1 for a retry; EventBean does
     * not write this key itself.
     */
    public static final int AD_REQUEST_TYPE_NORMAL = 0;
    public static final int AD_REQUEST_TYPE_RETRY = 1;
    /**
     * 第三方广告阶段
     */
    public static final String AD_STAGE = "ad_stage";
    /**
     * 广告策略ID
     */
    public static final String AD_STRATEGY_ID = "ad_strategy_id";
    /**
     * 本阶段已曝光次数
     */
    public static final String AD_STAGE_HAS_EXPOSED = "ad_stage_has_exposed";
    /**
     * 阶段总共允许曝光次数
     */
    public static final String AD_STAGE_TOTAL_EXPOSED = "ad_stage_total_exposed";
    /**
     * 广告物料类型
     */
    public static final String AD_MATERIAL_TYPE = "ad_material_type";
    /**
     * Values for the AD_MATERIAL_TYPE key, which EventBean reports from adMaterialType.
     */
    public static final String AD_MATERIAL_TYPE_PIC = "pic";//图片
    public static final String AD_MATERIAL_TYPE_GIF = "gif";//gif
    public static final String AD_MATERIAL_TYPE_PIC_TXT = "pic_txt";//图文
    public static final String AD_MATERIAL_TYPE_VIDEO = "video";//视频
    /**
     * 请求广告响应时间
     */
    public static final String AD_RESPONSE_TIME = "ad_response_time";
}
