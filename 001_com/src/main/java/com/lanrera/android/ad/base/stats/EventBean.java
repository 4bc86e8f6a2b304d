/*
 * Collects the fields that describe one ad event and turns them into a string map for reporting. A
 * bean is made either with the no-argument constructor and direct field writes, or through
 * Builder, which sets only the page, source, stage, strategy and exposure counts. onEvent then
 * copies every field into the map under the StatsConsts keys and hands the event id, page name and
 * map to the statistics object from AdManager2.
 */
package com.lanrera.android.ad.base.stats;

import android.support.annotation.Keep;

import com.lanrera.android.ad.base.AdManager2;
import com.lanrera.android.ad.base.config.AdCode;
import com.lanrera.android.ad.base.config.AdGroup;

import java.util.HashMap;
import java.util.Map;

import static com.lanrera.android.ad.base.stats.StatsConsts.AD_API_PROVIDER_CODE;
import static com.lanrera.android.ad.base.stats.StatsConsts.AD_API_PROVIDER_ID;
import static com.lanrera.android.ad.base.stats.StatsConsts.AD_CHANNEL;
import static com.lanrera.android.ad.base.stats.StatsConsts.AD_MATERIAL_TYPE;
import static com.lanrera.android.ad.base.stats.StatsConsts.AD_REQUEST_ID;
import static com.lanrera.android.ad.base.stats.StatsConsts.AD_RESOURCE_ID;
import static com.lanrera.android.ad.base.stats.StatsConsts.AD_RESPONSE_TIME;
import static com.lanrera.android.ad.base.stats.StatsConsts.AD_SLOT;
import static com.lanrera.android.ad.base.stats.StatsConsts.AD_SLOT_ID;
import static com.lanrera.android.ad.base.stats.StatsConsts.AD_STRATEGY_ID;
import static com.lanrera.android.ad.base.stats.StatsConsts.PAGE_NAME;
import static com.lanrera.android.ad.base.stats.StatsConsts.SOURCE;

/**
 * All fields are public and are set by callers directly; onEvent reads their values at the moment
 * it runs.
 */
@Keep
public class EventBean {
    /**
     * 页面名称
     */
    public String mPageName;
    /**
     * 广告渠道
     */
    public String mAdChannel;
    /**
     * 广告位
     */
    public String mAdSlot;
    /**
     * 广告位id
     */
    public String mAdSlotId;
    /**
     * 广告请求总数量
     */
    public int mRequestAdCount = 1;
    /**
     * 广告请求成功数量
     */
    public int mRequestSuccessAdCount = 0;
    /**
     * 广告来源
     */
    public String mSource;
    /**
     * 广告资源位id
     */
    public String mAdId;
    /**
     * 第三方广告code
     */
    public String mApiProviderCode;
    /**
     * 第三方广告位id
     */
    public String mApiProviderId;
    /**
     * 广告设置
     */
    public AdCode mAdCode;
    /**
     * 广告组
     */
    public AdGroup mAdGroup;
    /**
     * 广告请求ID
     */
    public String adRequestId;
    /**
     * 第三方广告阶段
     */
    public int adStage;
    /**
     * 广告策略ID
     */
    public long adStrategyId;
    /**
     * 广告请求成功 请求时间
     */
    public long adSdkRequestTime;
    /**
     * 广告请求成功 响应时间
     */
    public long adSdkResponseTime;
    /**
     * 广告物料类型
     */
    public String adMaterialType;
    /**
     * 本阶段已曝光次数
     */
    public int adStageHasExposed;
    /**
     * 阶段总共允许曝光次数
     */
    public int adStageTotalExposed;


    /**
     * Leaves strings null and numbers zero, apart from the request count of 1.
     */
    public EventBean() {
    }

    /**
     * Only six fields come from the builder; channel, slot, ids, times and material type stay
     * unset until written directly.
     */
    private EventBean(Builder builder) {
        mPageName = builder.pageName;
        mSource = builder.source;
        adStage = builder.stage;
        adStrategyId = builder.strategyId;
        adStageHasExposed = builder.stageHasExposed;
        adStageTotalExposed = builder.stageTotalExposed;
    }

    /**
     * Builds the report map from the current fields and sends it under eventId.
     */
    public void onEvent(Map<String, String> params, String eventId) {
        // A null map is replaced by a new one; a map the caller passes in is filled in place and
        // keeps the added entries.
        if (params == null) {
            params = new HashMap<>();
        }
        // Fields that were never set are put in as null values.
        params.put(PAGE_NAME, mPageName);
        params.put(AD_CHANNEL, mAdChannel);
        params.put(AD_SLOT, mAdSlot);
        params.put(AD_SLOT_ID, mAdSlotId);
        params.put(StatsConsts.AD_REQUEST_COUNT, String.valueOf(mRequestAdCount));
        params.put(StatsConsts.AD_REQUEST_SUCCESS_COUNT, String.valueOf(mRequestSuccessAdCount));
        params.put(SOURCE, mSource);
        params.put(AD_RESOURCE_ID, mAdId);
        params.put(AD_API_PROVIDER_CODE, mApiProviderCode);
        params.put(AD_API_PROVIDER_ID, mApiProviderId);
        params.put(AD_REQUEST_ID, adRequestId);
        params.put(StatsConsts.AD_STAGE, String.valueOf(adStage));
        params.put(AD_STRATEGY_ID, String.valueOf(adStrategyId));
        // Sent as the gap between the two times, for example 1350 - 1000 gives "350"; if neither
        // time was set the value is "0".
        params.put(AD_RESPONSE_TIME, String.valueOf(adSdkResponseTime - adSdkRequestTime));
        params.put(AD_MATERIAL_TYPE, adMaterialType);
        // One is added only in the report, so a stored 2 is sent as "3" and the field itself stays
        // 2.
        params.put(StatsConsts.AD_STAGE_HAS_EXPOSED, String.valueOf(adStageHasExposed + 1));
        params.put(StatsConsts.AD_STAGE_TOTAL_EXPOSED, String.valueOf(adStageTotalExposed));
        AdManager2.getInstance().getStatistics().onReport(eventId, mPageName, params);

    }

    /**
     * Values that are never set stay null or zero in the built bean.
     */
    public static class Builder {
        String pageName;
        String source;
        int stage;
        long strategyId;
        int stageHasExposed;
        int stageTotalExposed;

        public Builder() {

        }

        public Builder pageName(String pageName) {
            this.pageName = pageName;
            return this;
        }

        public Builder source(String source) {
            this.source = source;
            return this;
        }

        public Builder stage(int stage) {
            this.stage = stage;
            return this;
        }

        public Builder strategyId(long strategyId) {
            this.strategyId = strategyId;
            return this;
        }

        public Builder stageHasExposed(int stageHasExposed) {
            this.stageHasExposed = stageHasExposed;
            return this;
        }

        public Builder stageTotalExposed(int stageTotalExposed) {
            this.stageTotalExposed = stageTotalExposed;
            return this;
        }

        public EventBean build() {
            return new EventBean(this);
        }
    }
}
