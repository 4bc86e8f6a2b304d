/*
 * Defines how to decide whether an ad request is retried and lets threads wait on numbered events
 * sent by other code. FACTORY picks Api2RetryPolicy for requests whose "request_ad_datasource"
 * extra equals ResponseData.SOURCE_SYNC_API, and AdRetryHandler for all others. EMPTY is a no-op
 * policy.
 */
package com.talmetec.sdk.view.handler;

import android.support.annotation.NonNull;

import com.talmetec.sdk.client.AdRequest;
import com.talmetec.sdk.common.lifecycle.IRecycler;
import com.talmetec.sdk.helper.ExtraReporter;
import com.talmetec.sdk.service.ad.entity.AdResponse;
import com.talmetec.sdk.service.ad.entity.ResponseData;
import com.talmetec.sdk.view.handler.api2.Api2RetryPolicy;

/**
 * 广告重试策略
 */
public interface AdRetryPolicy extends IRecycler {

    AdRetryPolicyFactory FACTORY = new AdRetryPolicyFactory() {
        @Override
        public AdRetryPolicy createPolicy(AdRequest adRequest) {
            if (ExtraReporter.getIntExtra(adRequest, "request_ad_datasource") == ResponseData.SOURCE_SYNC_API) {
                return new Api2RetryPolicy();
            } else {
                return new AdRetryHandler();
            }
        }
    };

    /**
     * May throw InterruptedException. The EventWaitRetryPolicy implementation treats the argument
     * as a bit mask and throws on timeout or interrupt rather than returning false.
     */
    boolean waitForEvent(int events) throws InterruptedException;

    /**
     * 判断广告是否重试
     * @param adResponse 广告响应数据
     * @return true - 重试成功，false - 重试失败
     */
    boolean shouldRetry(AdResponse adResponse);

    /**
     * 当前策略接收被通知外界事件
     * @param event 事件类型
     * @return true - 通知成功，false - 拒绝通知
     */
    boolean notifyEvent(int event);


    /**
     * 广告重试句柄工厂
     */
    interface AdRetryPolicyFactory {

        AdRetryPolicy createPolicy(AdRequest adRequest);
    }

    /**
     * Answers false to every call, including isRecycled and recycle, so waits return at once and
     * nothing is retried.
     */
    AdRetryPolicy EMPTY = new AdRetryPolicy() {
        @Override
        public boolean waitForEvent(int events) {
            return false;
        }

        @Override
        public boolean shouldRetry(AdResponse adResponse) {
            return false;
        }

        @Override
        public boolean notifyEvent(int event) {
            return false;
        }

        @Override
        public boolean isRecycled() {
            return false;
        }

        @Override
        public boolean recycle() {
            return false;
        }

        @NonNull
        @Override
        public String toString() {
            return "AdRetryPolicy_Empty";
        }
    };
}
