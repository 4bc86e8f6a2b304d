/*
 * Decorates a caller's AdListener so that every ad event is first reported to AdManager2's
 * statistics sink, using the slot, channel, page and source fields that AdLoader fills in before
 * the request starts. Errors can become retries: once AdLoader has set both the request
 * (setAdConfig) and an AdRetryHandler, onAdRequestError asks the request's state whether to reload
 * the same ad code, skip to the next one, or pass the error on. An exposure also records a show in
 * AdConfigManager before it is forwarded.
 */
package com.lanrera.android.ad.base;

import com.lanrera.android.ad.base.config.AdCode;
import com.lanrera.android.ad.base.config.AdConfigManager;
import com.lanrera.android.ad.base.config.AdGroup;
import com.lanrera.android.log.Logger2;

import java.util.HashMap;
import java.util.Map;

public class AdListenerWrapper implements AdListener {


    private AdListener listener;

    private String pageName;
    private String adChannel;
    private String adSlot;
    private String adSlotId;
    private String source;

    private AdGroup adGroup;
    private AdCode adCode;

    /**
     * Both counters start at 1 and appear only in reportEvent's parameters; the error report and
     * the custom-params report leave them out.
     */
    private int requestCount = 1;
    private int requestSuccessCount = 1;

    private AdRequest2 adConfig;
    private AdRetryHandler retryHandler;

    public AdListenerWrapper(AdListener listener) {
        this.listener = listener;
    }


    public void setRetryHandler(AdRetryHandler retryHandler) {
        this.retryHandler = retryHandler;
    }

    /**
     * Copies the listener and the identity fields only. The counters, adConfig and retryHandler
     * keep this instance's values, which is why AdLoader calls setAdConfig separately after
     * copying.
     */
    public void copyFrom(AdListenerWrapper wrapper) {
        if (wrapper != null) {
            this.listener = wrapper.listener;
            this.pageName = wrapper.pageName;
            this.adChannel = wrapper.adChannel;
            this.adSlot = wrapper.adSlot;
            this.adSlotId = wrapper.adSlotId;

            this.adGroup = wrapper.adGroup;
            this.adCode = wrapper.adCode;
            this.source = wrapper.source;
        }
    }

    public void setAdConfig(AdRequest2 adConfig) {
        this.adConfig = adConfig;
    }

    public void setRequestCount(int requestCount) {
        this.requestCount = requestCount;
    }

    public void setRequestSuccessCount(int requestSuccessCount) {
        this.requestSuccessCount = requestSuccessCount;
    }

    public void setPageName(String tag) {
        this.pageName = tag;
    }

    public void setAdGroup(AdGroup adGroup) {
        this.adGroup = adGroup;
    }

    public void setAdCode(AdCode adCode) {
        this.adCode = adCode;
    }

    public void setAdChannel(String platform) {
        this.adChannel = platform;
    }

    public void setAdSlot(String adSlot) {
        this.adSlot = adSlot;
    }

    public void setAdSlotId(String adSlotId) {
        this.adSlotId = adSlotId;
    }

    public String getAdSlotId() {
        return this.adSlotId;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Each call builds a fresh map, and null fields go in as null values. pageName is also passed
     * separately as the report's page argument.
     */
    protected void reportEvent(String eventName) {
        Map<String, String> params = new HashMap<>();
        params.put("page_name", pageName); //来源页
        params.put("ad_channel", adChannel); //广告SDK来源，渠道来源
        params.put("ad_slot", adSlot); //广告类型
        params.put("ad_slot_id", adSlotId); //广告Slot名称

        params.put("ad_request_count", String.valueOf(requestCount));
        params.put("ad_request_success_count", String.valueOf(requestSuccessCount));
        int adRequestType = getAdRequestType();
        params.put("ad_request_type", String.valueOf(adRequestType));
        params.put("source", source);

        AdManager2.getInstance().getStatistics().onReport(eventName, pageName, params);
    }

    private void reportError(String eventName, int errorCode, String errorMsg) {
        Map<String, String> params = new HashMap<>();
        params.put("page_name", pageName); //来源页
        params.put("ad_channel", adChannel); //广告SDK来源，渠道来源
        params.put("ad_slot", adSlot); //广告类型
        params.put("ad_slot_id", adSlotId); //广告Slot名称

        params.put("source", source);

        params.put("ad_error_code", String.valueOf(errorCode));
        params.put("ad_error_msg", errorMsg);

        int adRequestType = getAdRequestType();
        params.put("ad_request_type", String.valueOf(adRequestType));

        AdManager2.getInstance().getStatistics().onReport(eventName, pageName, params);

    }

    /**
     * Writes the common fields into the caller's own map, overwriting any entries with the same
     * keys, and reports that same map.
     */
    private void reportWithParams(String eventName, Map<String, String> params) {
        params.put("page_name", pageName); //来源页
        params.put("ad_channel", adChannel); //广告SDK来源，渠道来源
        params.put("ad_slot", adSlot); //广告类型
        params.put("ad_slot_id", adSlotId); //广告Slot名称
        params.put("source", source);
        int adRequestType = getAdRequestType();
        params.put("ad_request_type", String.valueOf(adRequestType));

        AdManager2.getInstance().getStatistics().onReport(eventName, pageName, params);
    }

    /**
     * Clicked wins over shown: a request that is both clicked and shown reports 1, shown only
     * reports 2, and neither state or no adConfig reports 0.
     */
    private int getAdRequestType() {
        int adRequestType = 0;
        if (adConfig != null) {
            if (adConfig.isClicked()) {
                adRequestType = 1;
            } else if (adConfig.isShown()) {
                adRequestType = 2;
            }
        }
        return adRequestType;
    }

    @Override
    public void onAdRequest() {
        reportEvent("ad_request");
        if (listener == null) {
            return;
        }
        listener.onAdRequest();
    }

    @Override
    public void onAdRequestSuccess(AdCallback callback) {
        reportEvent("ad_request_success");
        if (listener == null) {
            return;
        }
        listener.onAdRequestSuccess(callback);
    }

    @Override
    public void onAdRequestError(int errorCode, String errorMsg, AdCallback callback) {
        Logger2.debug("ZxAdLogger", "AdListenerWrapper --- onAdRequestError() called with: errorCode = [" + errorCode + "], errorMsg = [" + errorMsg + "]"
                + ", adConfig : " + adConfig);

        // The error is reported before the null-listener check, so it is counted even when nobody
        // listens.
        reportError("ad_error", errorCode, errorMsg);
        if (listener == null) {
            return;
        }

        if (adConfig == null || retryHandler == null) { //无重试处理，直接回调
            listener.onAdRequestError(errorCode, errorMsg, callback);
            return;
        }
        // When a retry starts, the caller's listener gets no error. A ready request reloads on the
        // same ad code through retryWithRefresh, an expired one releases and moves to the next
        // code through retryWithSkip, and any other state forwards the error.
        if (adConfig.isReady()) {
            retryHandler.retryWithRefresh(adConfig);
        } else if (adConfig.isExpired()) {
            retryHandler.retryWithSkip(adConfig);
        } else {
            listener.onAdRequestError(errorCode, errorMsg, callback);
        }
    }

    @Override
    public void onAdClicked() {
        reportEvent("ad_clicked");
        if (listener == null) {
            return;
        }
        listener.onAdClicked();
    }

    @Override
    public void onAdExposed() {
        reportEvent("ad_exposed");
        // The show is recorded before the null-listener check, using the group and code AdLoader
        // stored, so it counts even without a listener.
        AdConfigManager.getInstance().recordShow(adGroup, adCode);
        if (listener == null) {
            return;
        }
        listener.onAdExposed();
    }


    /**
     * Public entry to reportWithParams; the passed map is modified in place.
     */
    public void reportEventWithParams(String eventName, Map<String, String> params) {
        reportWithParams(eventName, params);
    }
}
