/*
 * Decides whether a failed ad response gets one more attempt and, if so, builds and launches a
 * replacement request. shouldRetry first asks canRetry whether the attempt count is still below
 * the limit the response allows. It then either takes the next third-party config by index from
 * retryCount or, when the response is a sync API one, switches a valid config to the sync API
 * source. The new request carries a copy of the response data holding only that one config, and
 * executeAdRequest loads it with the original client listener. retryCount persists across calls,
 * and lastRequest keeps the newest request so recycle can release it.
 */
package com.talmetec.sdk.view.handler;

import com.talmetec.sdk.client.AdListeneable;
import com.talmetec.sdk.client.AdRequest;
import com.talmetec.sdk.client.AdType;
import com.talmetec.sdk.client.feedlist.FeedListNativeAdListener;
import com.talmetec.sdk.client.splash.SplashAdListener;
import com.talmetec.sdk.client.video.RewardVideoAdListener;
import com.talmetec.sdk.common.lifecycle.LifecycleStrategyBase;
import com.talmetec.sdk.common.log.Logger;
import com.talmetec.sdk.exception.AdSdkException;
import com.talmetec.sdk.helper.ExtraReporter;
import com.talmetec.sdk.service.ad.entity.AdResponse;
import com.talmetec.sdk.service.ad.entity.ResponseData;
import com.talmetec.sdk.service.ad.entity.Sdk3rdConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 重试策略
 */
public class AdRetryHandler extends LifecycleStrategyBase implements AdRetryPolicy {
    /**
     * 最后一次请求
     */
    private AdRequest lastRequest;
    /**
     * 计数器
     */
    AtomicInteger retryCount = new AtomicInteger();
    /**
     * 最大重试次数
     */
    private int maxRetryCount;

    /**
     * 构造方法
     *
     * @param maxRetryCount 最大重试次数
     */
    public AdRetryHandler(int maxRetryCount) {
        // The value only matters until canRetry runs, since canRetry overwrites it from the
        // response.
        this.maxRetryCount = maxRetryCount;
    }

    /**
     * Defaults to a single retry.
     */
    public AdRetryHandler() {
        this(1);
    }

    /**
     * The config to try next is the one after the current count: with count 0 it looks up index 1,
     * and a null lookup means there is nothing left to fall back to.
     */
    boolean hasNextConfig(AdResponse adResponse) {
        Logger.i("ARDPLY", "hasNext enter");
        if (!isRetryEnabled()) {
            Logger.i("ARDPLY", "retry policy disable");
            return false;
        }

        int i = retryCount.get();

        Sdk3rdConfig config = adResponse.getResponseData().getConfigAt(i + 1);
        return config != null;
    }

     /**
      * The limit is re-read from the response on each call, so the constructor value never decides
      * the result once this runs. With a limit of 1, count 0 returns true and count 1 returns
      * false, so at most one retry is made.
      */
     boolean canRetry(AdResponse adResponse){
         maxRetryCount = adResponse.getResponseData().getCanRetryCount();
         Logger.i("ARDPLY", " retryMaxCount " + maxRetryCount);

         if (!isRetryEnabled()) {
             Logger.i("ARDPLY", "retry policy disable");
             return false;
         }

         int count = retryCount.get();
         Logger.i("ARDPLY", "count = " + count);
         if (count < maxRetryCount) {
             return true;
         }
         return false;
     }

    @Override
    public boolean shouldRetry(AdResponse adResponse) {
        Logger.i("ARDPLY", "retry enter");

        if (!isRetryEnabled()) {
            Logger.i("ARDPLY", "retry policy disable");
            return false;
        }

        // Any exception from building or launching the retry is printed and reported as no retry,
        // so the caller falls back to its normal error path.
        try {
            if (!canRetry(adResponse)){
                Logger.i("ARDPLY", "can't retry, reason ge max count");
                return false;
            }


            // The next third-party config is preferred. The sync API path is used only when the
            // config list has no further entry.
            if (hasNextConfig(adResponse)) {
                // The count is raised before the lookup, so the index read here is the one
                // hasNextConfig just checked. With count 0, hasNextConfig checks index 1, the
                // count becomes 1, and config 1 is used.
                int i = retryCount.incrementAndGet();
                Logger.i("ARDPLY", "retry enter, count = " + i);

                Sdk3rdConfig retryAd3rdSdkConfig = adResponse.getResponseData().getConfigAt(i);
                Logger.i("ARDPLY", "retry enter, retryAd3rdSdkConfig = " + retryAd3rdSdkConfig.getSlotId());


                AdRequest oldRequest = adResponse.getClientRequest();
                AdRequest newAdRequest = ExtraReporter.createRequest(oldRequest, 23, false);

                // Kept so recycle can release the most recent retry request.
                lastRequest = newAdRequest;

                // 替换上次请求 responseData 配置
                ResponseData oldResponseData = adResponse.getResponseData();
                // The retry request's response data has its config list replaced by a list holding
                // only the chosen config, so the retry loads just that source.
                ResponseData newResponseData = new ResponseData(oldResponseData);
                List<Sdk3rdConfig> newSdkConfigList = new ArrayList<>();
                Sdk3rdConfig retryAd3rdSdkConfigNew = new Sdk3rdConfig(retryAd3rdSdkConfig);
                newSdkConfigList.add(retryAd3rdSdkConfigNew);
                newResponseData.setSdkConfigList(newSdkConfigList);

                ExtraReporter.putExtra(newAdRequest,"ad_request_response_data",newResponseData);

                // The result is true only when a load was started for a supported ad type, not
                // when the ad actually loaded.
                boolean ret = executeAdRequest(newAdRequest, oldRequest);
                Logger.i("ARDPLY", "retry sdk exit, result = " + ret);
                return ret;
            }else {

                    // Without a further config, a retry is still possible when the response is a
                    // sync API one.
                    if (adResponse.getResponseData().isSyncApi()) {
                        Logger.i("ARDPLY", "retry api");
                        // The count rises here too, so this attempt counts toward the limit
                        // canRetry checks next time.
                        retryCount.incrementAndGet();
                        AdRequest oldRequest = adResponse.getClientRequest();

                        AdRequest newAdRequest = ExtraReporter.createRequest(oldRequest, ResponseData.SOURCE_SYNC_API, false);

                        lastRequest = newAdRequest;
                        Logger.i("ARDPLY", "newAdRequest = " + ExtraReporter.toLogString(newAdRequest));

                        // 替换上次请求 responseData 配置
                        ResponseData oldResponseData = adResponse.getResponseData();
                        ResponseData newResponseData = new ResponseData(oldResponseData);
                        List<Sdk3rdConfig> newSdkConfigList = newResponseData.getSdkConfigList();
                        // If no valid config is found, the exception is printed and no retry is
                        // made.
                        try {
                            Sdk3rdConfig retryAd3rdSdkConfig = oldResponseData.getValidConfigBeans();
                            Sdk3rdConfig retryAd3rdSdkConfigNew = new Sdk3rdConfig(retryAd3rdSdkConfig);
                            // The copied config is rewritten as a sync API entry with an empty
                            // slot id, and it becomes the only entry in the new list.
                            retryAd3rdSdkConfigNew.setAdType(String.valueOf(ResponseData.SOURCE_SYNC_API));
                            retryAd3rdSdkConfigNew.setSource(ResponseData.SOURCE_SYNC_API);
                            retryAd3rdSdkConfigNew.setSlotId("");
                            newSdkConfigList.clear();
                            newSdkConfigList.add(retryAd3rdSdkConfigNew);
                        } catch (AdSdkException e) {
                            e.printStackTrace();
                            return false;
                        }
                        ExtraReporter.putExtra(newAdRequest, "ad_request_response_data", newResponseData);

                        boolean ret = executeAdRequest(newAdRequest, oldRequest);
                        Logger.i("ARDPLY", "retry api exit, result = " + ret);
                        return ret;
                    }
                // Neither a next config nor a sync API fallback exists, so the original failure
                // stands.
                Logger.i("ARDPLY", "can't retry, no api");
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The ad type comes from the old request, and its listener is cast to the matching interface.
     * A mismatched listener throws ClassCastException, which shouldRetry turns into false. Any
     * other ad type loads nothing and returns false, so its error still reaches the client.
     */
    protected boolean executeAdRequest(AdRequest newAdRequest, AdRequest oldRequest) {
        AdType newAdType = oldRequest.getAdType();
        AdListeneable clientListener = oldRequest.getAdClientListener();
        if (AdType.SPLASH == newAdType) {
            Logger.i("ARDPLY", "executeAdRequest enter ,  loadSplashAd");
            newAdRequest.loadSplashAd((SplashAdListener) clientListener);
        } else if (AdType.INFORMATION_FLOW == newAdType) {
            Logger.i("ARDPLY", "executeAdRequest enter ,  loadFeedListNativeAd");
            newAdRequest.loadFeedListNativeAd((FeedListNativeAdListener) clientListener);
        } else if (AdType.REWARD_VIDEO == newAdType) {
            Logger.i("ARDPLY", "executeAdRequest enter ,  loadRewardVideoAd");
            newAdRequest.loadRewardVideoAd((RewardVideoAdListener) clientListener);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public boolean recycle() {
        // The base class is recycled first, then the last retry request is released and dropped.
        // The method always returns true.
        super.recycle();
        Logger.i("ARDPLY", "recycle enter");
        if (lastRequest != null) {
            lastRequest.recycle();
            lastRequest = null;
        }

        return true;
    }

    /**
     * Always true, so the enabled checks in the other methods never stop a retry.
     */
    private boolean isRetryEnabled() {
        return true;
    }

    /**
     * The event hooks do nothing here and always return false.
     */
    @Override
    public boolean waitForEvent(int eventType) throws InterruptedException {
        return false;
    }

    @Override
    public boolean notifyEvent(int eventType) {
        return false;
    }
}
