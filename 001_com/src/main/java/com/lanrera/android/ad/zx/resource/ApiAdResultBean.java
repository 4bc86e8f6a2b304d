/*
 * Holds the deserialized ad response: a list of feed ads plus provider, position and request
 * identifiers. Each ad carries display text, image addresses, an interaction kind, and tracking
 * address lists for each lifecycle event. It also carries app download details and a deeplink with
 * a fallback. All fields are public and filled by the deserializer.
 */
package com.lanrera.android.ad.zx.resource;

import com.lanrera.network.ServiceBean;

import java.util.List;

@ServiceBean
public class ApiAdResultBean {
    public List<ApiFeedAdBean> apiAdResultVo;
    public String zxIndex;
    public String providerId;//广告提供商id
    public String positionCodeId;//广告位id
    public String providerCode;
    public String reqId;

    @ServiceBean
    public static final class ApiFeedAdBean {
        /**
         * These three values are the codes expected in interactionType; no other code is defined
         * here.
         */
        public static final int INTERACTION_TYPE_WEB = 1;//交互类型-网页
        public static final int INTERACTION_TYPE_DOWNLOAD = 2;//交互类型-下载
        public static final int INTERACTION_TYPE_DEEP_LINK = 3;//交互类型-deeplink

        /**
         * These strings are the values showType is compared against.
         */
        public static final String TYPE_HORIZONTAL = "type_horizontal";
        public static final String TYPE_HORIZONTAL_ZT = "type_horizontal_zt";
        public static final String TYPE_VERTICAL_ZT = "type_vertical_zt";

        public String title;
        public String content;
        public List<String> image;
        public String type;
        /**
         * TYPE_HORIZONTAL横滑((影响广告的下载和样式))
         * TYPE_HORIZONTAL_ZT 横幅图
         * TYPE_VERTICAL_ZT 垂直图
         */
        public String showType;
        /**
         * 广告id((影响广告的下载))
         */
        public String adid;
        public String url;

        /**
         * Holds one of the INTERACTION_TYPE_* codes, which selects between opening a page,
         * downloading or waking an app.
         */
        public int interactionType;

        public Event event;
        public AdmApp admAppVo;
        public DeepLink deeplinkVo;

        /**
         * Only the first image is used. For example, ["a", "b"] yields "a". A null or empty list
         * yields null, so callers must handle a missing image.
         */
        public String getImageUrl() {
            if (image != null && image.size() > 0) {
                return image.get(0);
            }

            return null;
        }
    }

    @ServiceBean
    public static final class Event {
        /**
         * Each list holds complete addresses that can be passed directly to
         * AdService.reportAction.
         */
        public List<String> exposure;//曝光上报
        public List<String> click;//点击上报
        public List<String> open;//唤醒上报
        public List<String> download;//下载上报
        public List<String> downloaded;//下载完成上报
        public List<String> install;//安装上报
        public List<String> installed;//安装完成上报
    }

    @ServiceBean
    public static final class AdmApp {
        public String appstoreLink;//应用商店链接
        public String packageName;
        public String name;
        public long size;//apk大小
    }

    @ServiceBean
    public static final class DeepLink {
        public static final int FALLBACK_TYPE_WEB = 1;//直接web打开
        public static final int FALLBACK_TYPE_DOWNLOAD = 2;//直接下载安装

        public String url;//deeplink
        public String fallbackUrl;//deeplink唤醒失败后的备选地址 http://, https:// 或者 market://
        /**
         * Holds FALLBACK_TYPE_WEB or FALLBACK_TYPE_DOWNLOAD, which tells how to use fallbackUrl
         * when the deeplink cannot be opened.
         */
        public int fallbackType;//deeplink唤醒失败后的备选地址的类型
    }
}
