/*
 * Describes one ad request: slot code id, timeout, ad count, enabled flag, context, a weakly held
 * activity and container, and extra parameters through ParamHolder. Requests come only from
 * ApiRequestBuilder, whose defaults are a 5000 ms timeout, one ad and enabled. Each request gets a
 * random request id. loadSplash, loadRewardVideo and loadInformationFlow set the ad type and pass
 * the request to AdLoader.
 */
package com.talmetec.api2.request;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import com.talmetec.api2.ad.AdLoadListener2;
import com.talmetec.api2.click.AdLoader;
import com.talmetec.api2.click.SplashRequest;
import com.talmetec.api2.common.AdType2;
import com.talmetec.api2.common.ApiException;
import com.talmetec.api2.rewardvideo.RewardVideoCallback;
import com.talmetec.sdk.common.data.DataProvider;
import com.talmetec.sdk.common.helper.ParamAppender;
import com.talmetec.sdk.common.helper.ParamHolder;
import com.talmetec.sdk.view.handler.AdRetryPolicy;

import java.lang.ref.WeakReference;
import java.util.UUID;

/**
 * 广告条目描述
 *
 */
public class ApiRequest extends ParamHolder {

    private int slotType;
    private String codeId;//广告位Id
    private boolean enabled;//广告开关，默认打开
    private int timeoutMs;//广告请求超时时长
    private Context context;
    private String requestId;//广告请求Id
    private int adCount;//广告拉取条数
    private AdType2 adType;
    private AdRetryPolicy retryPolicy;//允许外部传入
    /**
     * Held weakly so that a pending request does not keep the activity alive; getActivity throws
     * once the activity has been collected.
     */
    private WeakReference<Activity> activityRef;
    private WeakReference<ViewGroup> adContainerRef;
    private Bundle extras;

    /**
     * Sends boolean parameters through appendValue so that the call returns this request.
     */
    @Override
    public ParamAppender append(String key, boolean value) {
        return appendValue(key, value);
    }

    /**
     * Private, so only build creates requests; each one gets a fresh UUID as its request id.
     */
    private ApiRequest() {

        timeoutMs = 5 * 1000;
        adType = AdType2.UNKNOWN;
        adCount = 1;
        enabled = true;
        extras = new Bundle();
        requestId = UUID.randomUUID().toString();
    }

    /**
     * Never returns null: a missing policy is replaced by AdRetryPolicy.EMPTY.
     */
    public AdRetryPolicy getRetryPolicy() {
        if (retryPolicy == null) {
            return AdRetryPolicy.EMPTY;
        }
        return retryPolicy;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getCodeId() {
        return codeId;
    }

    public int getAdCount() {
        return adCount;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getSlotType() {
        return slotType;
    }

    /**
     * Throws ApiException when no activity was given or the activity has been garbage collected; a
     * request built from a plain Context always throws here.
     */
    public Activity getActivity() throws ApiException {

        if (activityRef != null) {
            Activity activity_ = activityRef.get();
            if (null != activity_) {
                return activity_;
            }

        }
        throw new ApiException("Activity not set or GC ?");
    }

    /**
     * Throws ApiException when the builder got neither an activity nor a context.
     */
    public Context getContext() throws ApiException {
        if (null != context) {
            return context;
        }

        throw new ApiException("Context not set or GC ?");
    }

    public int getTimeoutMs() {
        return timeoutMs;
    }

    /**
     * Returns null when no container was set or the container has been collected; build always
     * creates the reference itself, so the reference is never null.
     */
    public ViewGroup getAdContainer() {
        return adContainerRef.get();
    }

    public AdType2 getAdType() {
        return adType;
    }

    /**
     * Each load method sets adType before calling AdLoader.loadData, so the loader sees the
     * request's type.
     */
    public void loadSplash(SplashRequest splashRequest) {
        adType = AdType2.SPLASH;
        AdLoader.loadData(this, splashRequest);
    }

    public void loadRewardVideo(RewardVideoCallback rewardVideoCallback) {
        adType = AdType2.REWARD_VIDEO;
        AdLoader.loadData(this, rewardVideoCallback);
    }

    public void loadInformationFlow(AdLoadListener2 adLoadListener) {
        adType = AdType2.INFORMATION_FLOW;
        AdLoader.loadData(this, adLoadListener);
    }

    public boolean recycle() {
        return super.recycle();
    }

    @Override
    public String toString() {
        return "ApiRequest{" +
                "requestId='" + requestId + '\'' +
                ", codeId='" + codeId + '\'' +
                ", activityWeak=" + activityRef +
                ", timeoutMs=" + timeoutMs +
                ", adContainerWeak=" + adContainerRef +
                ", adType=" + adType +
                '}';
    }

    /**
     * Calls ParamHolder's append directly; calling this.append would loop back into appendValue.
     */
    public ApiRequest appendValue(String key, boolean value) {
        super.append(key, value);
        return this;
    }

    /**
     * Collects request settings; the two constructors differ only in whether they keep an activity
     * or a plain context.
     */
    public static class ApiRequestBuilder extends ParamHolder {
        private Activity activity;
        private ViewGroup adContainer;
        private String codeId;
        private boolean enabled;
        private Context context;
        private int timeoutMs;
        private int adCount;
        private int slotType;
        private AdRetryPolicy retryPolicy;

        @Override
        public ParamAppender append(String key, boolean value) {
            return appendValue(key, value);
        }

        public ApiRequestBuilder(Activity activity) {
            timeoutMs = 5 * 1000;
            adCount = 1;
            enabled = true;
            this.activity = activity;
        }

        public ApiRequestBuilder(Context context) {
            timeoutMs = 5 * 1000;
            adCount = 1;
            enabled = true;
            this.context = context;
        }

        public ApiRequestBuilder setCodeId(String codeId) {
            this.codeId = codeId;
            return this;
        }

        public ApiRequestBuilder appendValue(String key, boolean value) {
            super.append(key, value);
            return this;
        }

        public ApiRequestBuilder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public ApiRequestBuilder setAdCount(int count) {
            this.adCount = count;
            return this;
        }

        public ApiRequestBuilder setTimeoutMs(int timeoutMs) {
            this.timeoutMs = timeoutMs;
            return this;
        }

        public ApiRequestBuilder setAdContainer(ViewGroup container) {
            this.adContainer = container;
            return this;
        }

        public ApiRequestBuilder setRetryPolicy(AdRetryPolicy retryPolicy) {
            this.retryPolicy = retryPolicy;
            return this;
        }

        /**
         * Uses the activity's application context when an activity was given, otherwise the given
         * context, so only weak references point at the activity and the container.
         * DataProvider.initDefault runs with that context before the request is returned.
         */
        public ApiRequest build() {
            ApiRequest apiRequest = new ApiRequest();
            apiRequest.activityRef = new WeakReference<Activity>(activity);
            apiRequest.context = null != activity ? activity.getApplicationContext() : context;
            apiRequest.codeId = codeId;
            apiRequest.timeoutMs = timeoutMs;
            apiRequest.adContainerRef = new WeakReference<ViewGroup>(adContainer);
            DataProvider.initDefault(apiRequest.context);
            apiRequest.adCount = adCount;
            apiRequest.enabled = enabled;
            apiRequest.slotType = slotType;
            apiRequest.retryPolicy = retryPolicy;
            apiRequest.append(this);
            return apiRequest;
        }
    }
}
