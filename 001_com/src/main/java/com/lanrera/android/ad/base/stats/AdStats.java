package com.lanrera.android.ad.base.stats;

import android.support.annotation.Keep;

import java.util.Map;

/**
 * 广告统计
 */
@Keep
public interface AdStats {

    /**
     * 广告事件回调
     *
     * @param eventId 事件 id
     * @param pageId  页面 id
     * @param params  统计参数
     */
    void onAdEvent(String eventId, String pageId, Map<String, String> params);

}
