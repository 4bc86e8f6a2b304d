/*
 * Loads feed-list native ads and can keep them in a per-code-id cache, so a later request may be
 * answered from memory instead of a fresh load. handleResponse resolves the client listener and
 * reads the server limits. When either the client or the server enables caching, it first tries
 * collectAvailableAds. Only if that leaves too little behind does it reset the request count and
 * hand off to adHandler. Loaded ads arrive in onEvent, are optionally wrapped for replacement
 * images, then wrapped and cached by wrapAndCache before reaching the client. An entry leaves the
 * cache when it is handed out, exposed, recycled, or found expired or recycled during a collection
 * pass.
 */
package com.talmetec.sdk.view.adtype;

import android.view.View;

import com.talmetec.sdk.client.AdClientContext;
import com.talmetec.sdk.client.AdError;
import com.talmetec.sdk.client.AdListeneable;
import com.talmetec.sdk.client.AdRequest;
import com.talmetec.sdk.client.NativeAdCallbackInterceptor;
import com.talmetec.sdk.client.NativeAdData;
import com.talmetec.sdk.client.NativeAdDataInterceptor;
import com.talmetec.sdk.client.NativeAdListener;
import com.talmetec.sdk.client.feedlist.FeedListNativeAdListener;
import com.talmetec.sdk.client.media.MediaAdView;
import com.talmetec.sdk.client.media.NativeAdMediaListener;
import com.talmetec.sdk.common.helper.CacheCollection;
import com.talmetec.sdk.common.log.Logger;
import com.talmetec.sdk.common.runtime.ThreadExecutor;
import com.talmetec.sdk.common.runtime.event.ActionSet;
import com.talmetec.sdk.exception.AdSdkException;
import com.talmetec.sdk.service.AdEventActions;
import com.talmetec.sdk.service.ad.entity.AdResponse;
import com.talmetec.sdk.service.ad.entity.Sdk3rdConfig;
import com.talmetec.sdk.service.client.CacheNode;
import com.talmetec.sdk.view.handler.AdHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

public class FeedListHandler extends BaseAdLoader {

    /**
     * Static, so every handler instance shares the same caches. The key is the request's code id,
     * and each collection is created once with a capacity that later calls cannot change.
     */
    private static LinkedHashMap<String, CacheCollection<CacheNode<NativeAdData>>> cacheByCodeId = new LinkedHashMap<>();
    /**
     * Replaced with EMPTY after a cache hit is delivered or on auto-recycle, so later callbacks
     * from this handler no longer reach the client.
     */
    private FeedListNativeAdListener clientListener;
    /**
     * The defaults below stand until readConfig overwrites them from the server response.
     * request3rdSdkCount is both the count passed to resetAdRequestCount and the minimum number of
     * entries that must remain cached for a cache hit to skip the network load.
     */
    int request3rdSdkCount = 1;
    int cacheCapacity = 25;
    /**
     * 20 * 60 * 60 = 72000 seconds, copied into each new cache node as its lifetime.
     */
    int cacheMaxSeconds = 20 * 60 * 60;
    /**
     * How many exposures a cached video ad survives; with the default of 1 it leaves the cache on
     * its first exposure, like a non-video ad.
     */
    int videoMaxExposedCount = 1;

    public static boolean requestFeedList(AdRequest appRequest, AdListeneable feedListListener) {
        return new FeedListHandler(appRequest).load(feedListListener);
    }

    private FeedListHandler(AdRequest appRequest) {
        super(appRequest);
    }

    /**
     * Handles "error" by forwarding the AdError, and "loaded" by turning the object into the
     * client's ad list. When the response carries replacement images, each ad is wrapped in
     * NativeAdWrapper with its list position, so its image URL can be swapped. With caching on,
     * wrapAndCache refills the chosen list in place with cache-aware wrappers, so the list the
     * client receives is the wrapped one.
     */
    @Override
    protected boolean onEvent(String action, AdResponse serverResponse, Object object) {
        if ("error".equals(action)) {
            clientListener.onAdError((AdError) object);
        } else if ("loaded".equals(action)) {
            List<NativeAdData> nativeAdDataList = (List<NativeAdData>) object;
            List<NativeAdData> newDataList = null;
            if (serverResponse.getResponseData() !=  null && serverResponse.getResponseData().getReplaceImg() != null ) {
                newDataList = new ArrayList<>();
                // The index i ties each ad to the replacement image at the same position; ads past
                // the end of that list keep their own image.
                for (int i = 0; i < nativeAdDataList.size(); i++ ) {
                    NativeAdWrapper wrapper = new NativeAdWrapper(nativeAdDataList.get(i),serverResponse,i);
                    newDataList.add(wrapper);
                }
            }
            Logger.i("FEDLSTNVEADDISCHER", "clientFeedNativeListener = " + clientListener);
            if (isCacheEnabled(adRequest, serverResponse)) {
                wrapAndCache(null == newDataList ? nativeAdDataList: newDataList,
                        getOrCreateCache(serverResponse.getClientRequest().getCodeId(), cacheCapacity));
            }

            // Delivered after caching, so the client's ads already carry the exposure and recycle
            // hooks; auto-recycle runs only after delivery.
            clientListener.onAdLoaded(null == newDataList ? nativeAdDataList : newDataList);
            recycleIfAutoRecycle();
        }
        return true;
    }



    @Override
    protected boolean shouldSkipLoad() {
        return false;
    }

    /**
     * Auto-recycle is opted into by bit 2048 of the "com.sdk.key.ESP" parameter. When adRequest
     * is null, nothing is recycled.
     */
    void recycleIfAutoRecycle() {
        boolean isAutoRecycle = false;
        if (adRequest != null) {
            isAutoRecycle = adRequest.hasParameterBitValue("com.sdk.key.ESP", 2048);
        }
        Logger.forceNativePrint("FEDLSTNVEADDISCHER", "simpleRecycle enter , is auto recycle = " + isAutoRecycle);
        // Swapping in EMPTY before simpleRecycle keeps any further events for this handler away
        // from the client.
        if (isAutoRecycle) {
            clientListener = FeedListNativeAdListener.EMPTY;
            AdClientContext.simpleRecycle(adRequest);
        }
    }

    @Override
    protected ActionSet buildEventSet() {
        return AdEventActions.BASE.copy().add(AdEventActions.FEEDLIST);
    }

    /**
     * Either side can enable caching: true when the client request supports it or the server
     * response asks for the feed-list cache.
     */
    private boolean isCacheEnabled(AdRequest appRequest, AdResponse serverResponse) {
        boolean clientSupportCache = appRequest.isSupportCache();
        boolean serverRequestCache = serverResponse.getResponseData().isUseFeedlistCache();
        Logger.i("FEDLSTNVEADDISCHER", "clientSupportCahce = " + clientSupportCache + " , serverRequestCache = " + serverRequestCache);
        return clientSupportCache || serverRequestCache;
    }

    /**
     * Walks the whole cache once. Expired or recycled entries are marked for removal. Once the
     * list holds appRequestCount ads, further valid entries are left alone, and a video ad not yet
     * loaded is skipped and kept. The result is all or nothing: with fewer usable ads than
     * requested, an empty list comes back and nothing is removed, not even expired entries.
     * Example: requesting 2 from [expired, A, unloaded video, B, C] returns [A, B] and leaves
     * [unloaded video, C].
     */
    private List<NativeAdData> collectAvailableAds(CacheCollection<CacheNode<NativeAdData>> adDataCacheCollection, int appRequestCount) {
        int cacheSize = adDataCacheCollection.size();
        List<NativeAdData> newDataList = new ArrayList<>();
        Logger.i("FEDLSTNVEADDISCHER", "getAvailableNativeAdDataList requestCount = "
                + appRequestCount + " , total cache size = " + cacheSize);
        // A cache smaller than the request can never satisfy it, so the scan is skipped.
        if (appRequestCount > cacheSize) {
            Logger.i("FEDLSTNVEADDISCHER", "getAvailableNativeAdDataList requestCount > cacheSize");
            return Collections.EMPTY_LIST;
        }
        List<CacheNode<NativeAdData>> willRemoveList = new ArrayList<>();
        int expiredCount = 0, recycledCount = 0;
        for (int index = 0; index < cacheSize; index++) {
            CacheNode<NativeAdData> cacheItem = adDataCacheCollection.get(index);
            NativeAdData cacheData = cacheItem.data;
            if (cacheItem.isExpired() || cacheData.isRecycled()) {
                if (cacheItem.isExpired()) {
                    expiredCount++;
                }
                if (cacheData.isRecycled()) {
                    recycledCount++;
                }
                willRemoveList.add(cacheItem);
                continue;
            }
            if (newDataList.size() >= appRequestCount) {
                Logger.i("FEDLSTNVEADDISCHER", "getAvailableNativeAdDataList continue, datalist is fill");
                continue;
            }
            if (cacheData.isVideoAd() && !cacheData.isLoaded()) {
                Logger.i("FEDLSTNVEADDISCHER", "getAvailableNativeAdDataList continue, AdData is video and no loaded");
                continue;
            }

            Logger.i("FEDLSTNVEADDISCHER", "available item = " + cacheItem + " , cacheData.title = " + cacheData.getTitle() + " , cacheData.isRecycled = " + cacheData.isRecycled());
            newDataList.add(cacheItem.data);
            willRemoveList.add(cacheItem);
        }

        Logger.i("FEDLSTNVEADDISCHER", "getAvailableNativeAdDataList willRemoveListSize = "
                + willRemoveList.size() + " , expiredCount = " + expiredCount + " , recycledCount = " + recycledCount);
        if (appRequestCount > newDataList.size()) {
            Logger.i("FEDLSTNVEADDISCHER", "getAvailableNativeAdDataList requestCount > newDataList.size()");
            return Collections.EMPTY_LIST;
        }

        // Removal happens only on success, so handed-out ads and stale entries are dropped
        // together.
        if (willRemoveList.size() > 0) {
            adDataCacheCollection.removeAll(willRemoveList);
        }
        return newDataList;
    }

    /**
     * Looks up or creates the collection for codeId. With the factor of 1, a new collection holds
     * up to maxCacheSize entries, which is 25 with the default capacity.
     */
    private CacheCollection<CacheNode<NativeAdData>> getOrCreateCache(String codeId, int maxCacheSize) {
        CacheCollection<CacheNode<NativeAdData>> oldCache;
        if (cacheByCodeId.containsKey(codeId)) {
            oldCache = cacheByCodeId.get(codeId);
        } else {
            int maxSupportAdSize = 1;
            oldCache = CacheCollection.create(maxSupportAdSize * maxCacheSize, true);
            cacheByCodeId.put(codeId, oldCache);
        }
        return oldCache;
    }

    /**
     * Counts every entry for the request's code id, including expired or recycled ones not yet
     * removed by a collection pass; returns 0 when no cache exists.
     */
    public static int getAvailableCount(AdRequest appRequest) {
        String codeId = appRequest.getCodeId();
        CacheCollection<CacheNode<NativeAdData>> cacheCollection = cacheByCodeId.get(codeId);
        return null == cacheCollection || cacheCollection.isEmpty() ? 0 : cacheCollection.size();
    }

    /**
     * Wraps each non-recycled ad in a NativeAdDataInterceptor tied to a fresh cache node. The node
     * is stamped with the current time, videoMaxExposedCount and cacheMaxSeconds, then added to
     * the cache. Afterwards the contents of newDataList are replaced with the wrappers, so the
     * list must be mutable. Recycled ads are dropped from the list entirely.
     */
    protected boolean wrapAndCache(final List<NativeAdData> newDataList,
                                   final CacheCollection<CacheNode<NativeAdData>> cacheCollection) {
        List<NativeAdData> wrapperList = new ArrayList<>();

        for (int i = 0; i < newDataList.size(); i++) {
            final NativeAdData adData = newDataList.get(i);
            if (adData.isRecycled()) {
                continue;
            }
            final CacheNode<NativeAdData> cacheData = CacheNode.create();
            cacheData.putTime = System.currentTimeMillis();
            cacheData.status = videoMaxExposedCount;
            cacheData.maxCacheSeconds = cacheMaxSeconds;

            NativeAdDataInterceptor nativeAdDataWrapper = new NativeAdDataInterceptor(adData) {
                // Each bind installs a new CacheExposureListener around the caller's listener, so
                // exposure events can remove this node from the cache.
                @Override
                protected NativeAdListener onHandleBindViewBefore(View view, NativeAdListener nativeAdListener, NativeAdData adData) {
                    return new CacheExposureListener(nativeAdListener, cacheCollection, cacheData);
                }

                // Recycling an ad the client still holds also removes its node, so it cannot be
                // handed out again from the cache.
                @Override
                public boolean recycle() {
                    Logger.i("FEDLSTNVEADDISCHER", "recycle enter, adTitle = " + adData.getTitle());
                    if (cacheCollection.contains(cacheData)) {
                        cacheCollection.remove(cacheData);
                        Logger.i("FEDLSTNVEADDISCHER", "remove it(" + adData.getTitle() + ") , reason recycle , surplus size = " + cacheCollection.size());
                    }
                    return super.recycle();
                }

                // Media binding passes the listener through unchanged; only view exposure affects
                // the cache.
                @Override
                protected NativeAdMediaListener onHandleBindMediaViewBefore(MediaAdView mediaView, NativeAdMediaListener mediaListener, NativeAdData adData) {
                    return mediaListener;
                }
            };
            // the cached node holds the wrapped ad, not the original one
            cacheData.data = nativeAdDataWrapper;
            Logger.i("FEDLSTNVEADDISCHER", "put cache,title = " + adData.getTitle());
            cacheCollection.add(cacheData);
            wrapperList.add(nativeAdDataWrapper);
        }
        Logger.i("FEDLSTNVEADDISCHER", "total cache size = " + cacheCollection.size());
        // Refilling the caller's list in place is how the wrappers reach the client, because
        // onEvent passes this same list object to onAdLoaded.
        newDataList.clear();
        newDataList.addAll(wrapperList);
        return false;
    }

    /**
     * Order matters here. The listener is resolved first because tryUseCache and onEvent call it.
     * readConfig runs before the cache check because the hit decision and new cache nodes use the
     * values it reads. A cache hit returns without loading; otherwise the request count is reset
     * and adHandler loads ads, whose results come back through onEvent.
     */
    @Override
    public void handleResponse(AdHandler adHandler, AdResponse serverResponse, AdListeneable clientListener) throws AdSdkException {
        this.clientListener = (FeedListNativeAdListener) resolveListener(clientListener, FeedListNativeAdListener.EMPTY);
        readConfig(serverResponse);
        if (isCacheEnabled(adRequest, serverResponse)) {
            if (tryUseCache(serverResponse)) {
                return;
            }
            resetRequestCount(serverResponse);
        } else {
            Logger.i("FEDLSTNVEADDISCHER", "not support cache");
        }
        adHandler.handleAd(serverResponse, clientListener);
    }

    /**
     * Passes request3rdSdkCount to AdClientContext only when it is positive; zero or a negative
     * value leaves the request's count unchanged.
     */
    private void resetRequestCount(AdResponse serverResponse) {
        if (request3rdSdkCount > 0) {
            AdClientContext.resetAdRequestCount(adRequest, request3rdSdkCount);
            Logger.i("FEDLSTNVEADDISCHER", "reset ad request count,serverRequestCount = " + request3rdSdkCount);
        }
    }

    /**
     * Returns true only when the cache had enough usable ads and at least request3rdSdkCount
     * entries remain afterwards. The ads are delivered on the UI thread, after which the listener
     * is set to EMPTY. Example: with request3rdSdkCount 3 and 2 entries left, the cached ads are
     * still delivered but false is returned, so a network load follows. Once the posted delivery
     * has run, that load's results go only into the cache.
     */
    private boolean tryUseCache(AdResponse serverResponse) {
        String codeId = adRequest.getCodeId();
        int clientRequestCount = adRequest.getAdRequestCount();
        final CacheCollection<CacheNode<NativeAdData>> cacheCollection = getOrCreateCache(codeId, cacheCapacity);
        if (!cacheCollection.isEmpty()) {
            final List<NativeAdData> getlist = collectAvailableAds(cacheCollection, clientRequestCount);
            Logger.i("FEDLSTNVEADDISCHER", "tryUseCache total cached size = " + cacheCollection.size() + " , getlist from cache size = " + getlist.size());
            if (null != getlist && !getlist.isEmpty()) {
                ThreadExecutor.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        clientListener.onAdLoaded(getlist);
                        clientListener = FeedListNativeAdListener.EMPTY;
                    }
                });
                if (cacheCollection.size() >= request3rdSdkCount) {
                    return true;
                } else {
                    Logger.i("FEDLSTNVEADDISCHER", "surpse cacheCollection size("
                            + cacheCollection.size() + ") < request3rdSdkCount(" + request3rdSdkCount + ")");
                }
            }
        } else {
            Logger.i("FEDLSTNVEADDISCHER", "tryUseCache cached size 0");
        }
        return false;
    }

    /**
     * Copies the feed-list request count, cache lifetime and video exposure limit from the server
     * config. If an AdSdkException is thrown, fields assigned before it keep their new values and
     * the rest keep their earlier ones.
     */
    private void readConfig(AdResponse serverResponse) {
        try {
            Sdk3rdConfig sdk3rdConfig = serverResponse.getResponseData().getValidConfigBeans();
            request3rdSdkCount = sdk3rdConfig.getFeedlistRequestCount();
            cacheMaxSeconds = sdk3rdConfig.getFeedlistMaxCacheSeconds();
            videoMaxExposedCount = sdk3rdConfig.getFeedlistVideoMaxExposedCount();
            Logger.i("FEDLSTNVEADDISCHER", "request count = " + request3rdSdkCount + " , maxCacheTimeSeconds = " + cacheMaxSeconds
                    + " , videoExporseMaxCount = " + videoMaxExposedCount);
        } catch (AdSdkException ignore) {
            ignore.printStackTrace();
        }
    }

    /**
     * Reports through the listener passed in, not the stored field, and triggers auto-recycle only
     * when that listener is non-null.
     */
    @Override
    public void onError(AdRequest appRequest, AdError error, AdListeneable clientListener) {
        if (null != clientListener) {
            FeedListNativeAdListener clientFeedNativeListener = (FeedListNativeAdListener) clientListener;
            clientFeedNativeListener.onAdError(error);
            recycleIfAutoRecycle();
        }
    }

    /**
     * Sits between the SDK and the client's NativeAdListener and removes the given cache node once
     * its ad has been exposed enough times, so a shown ad is not served again from the cache.
     */
    private class CacheExposureListener extends NativeAdCallbackInterceptor {
        private CacheNode<NativeAdData> adItem;
        CacheCollection<CacheNode<NativeAdData>> cache;
        private int exposedCount = 0;

        public CacheExposureListener(NativeAdListener nativeAdEventListener,
                                     CacheCollection<CacheNode<NativeAdData>> cache,
                                     CacheNode<NativeAdData> adItem) {
            super(nativeAdEventListener);
            this.cache = cache;
            this.adItem = adItem;
        }

        /**
         * Non-video ads are removed on their first exposure. A video ad stays while exposedCount
         * is below videoMaxExposedCount: with a limit of 3, exposures 1 and 2 keep it and exposure
         * 3 removes it. The counter belongs to this listener instance.
         */
        @Override
        protected void onCallbackADExposedBefore() {
            NativeAdData adData = adItem.data;
            Logger.i("FEDLSTNVEADDISCHER", "onCallbackADExposedBefore enter, adTitle = " + adData.getTitle());
            if (adData.isVideoAd()) {
                exposedCount++;
                if (videoMaxExposedCount > exposedCount) {
                    Logger.i("FEDLSTNVEADDISCHER", "continue to use(video ad , exposedCount = " + exposedCount
                            + ") , videoExporseMaxCount = " + videoMaxExposedCount);
                    return;
                }
            }

            // The contains check makes removal a no-op if the node already left through collection
            // or recycling.
            if (cache.contains(adItem)) {
                cache.remove(adItem);
                Logger.i("FEDLSTNVEADDISCHER", "remove it(" + adData.getTitle() + ") , reason exposed" + " ,surplus size = " + cache.size());
            }
        }

        /**
         * Clicks do not affect the cache.
         */
        @Override
        protected void onCallbackADClickedBefore() {
        }
    }
}
