/*
 * Loads a batch of native feed ads for one slot and turns each into a FeedAdItem view for the
 * slot's listener. The constructor builds and starts the SDK request, then stores slot settings
 * and reports the request. onAdLoaded reports the success count, then builds views. Those views
 * replace the previous renderers and feed a bounded pool of SDK ads, which onResume resumes and
 * release recycles. After release clears the listener, load and error callbacks return without
 * reporting.
 */
package com.lanrera.android.ad.feed;

import android.app.Activity;
import android.view.View;

import com.talmetec.sdk.client.AdError;
import com.talmetec.sdk.client.AdRequest;
import com.talmetec.sdk.client.NativeAdData;
import com.talmetec.sdk.client.VideoSettings;
import com.talmetec.sdk.client.feedlist.AdSize;
import com.talmetec.sdk.client.feedlist.FeedListNativeAdListener;
import com.lanrera.android.ad.base.feed.FeedAdListenerWrapper;
import com.lanrera.android.ad.base.feed.FeedAdSlot;
import com.lanrera.android.ad.base.feed.FeedAdViewRenderer;
import com.lanrera.android.ad.base.AdCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

public class FeedAdLoader implements FeedListNativeAdListener, AdCallback {

    /**
     * This counter is static, so all loaders share it. The first loader built uses key index 0,
     * the next uses 1, and so on.
     */
    private static int sRequestCount = 0;
    private ArrayBlockingQueue<NativeAdData> adPool = new ArrayBlockingQueue<NativeAdData>(10);
    private AdRequest request;
    private Activity activity;
    private FeedAdListenerWrapper listener;
    private boolean compactLayout;
    private boolean videoEnabled;
    private final String placement;
    private FeedAdSlot config;
    private List<FeedAdViewRenderer> views = new ArrayList<>();

    public FeedAdLoader(FeedAdSlot config) {
        Activity activity = config.getActivity();
        String codeId = config.getKeyAt(sRequestCount);
        sRequestCount++;
        VideoSettings videoSettings = new VideoSettings.Builder()
                .setAutoPlayMuted(true) //是否首次播放时候静音
                .setNeedProgressBar(false) //设置是否需要进度条
                .setEnableUserControl(false) //是否要用户点击才能暂停/继续播放
                .setEnableDetailPage(false) //是否要在点击视频区域时进入详情页
                .setAutoPlayPolicy(1) // 自动播放策略
                .build();
        request = new AdRequest.Builder(activity.getApplicationContext())
                .setCodeId(codeId)
                .setVideoSettings(videoSettings)
                .appendParameter("com.sdk.key.ESP", 262144)
                .setAdSize(new AdSize(-1, -2))
                .setAdRequestCount(config.getDelay())
                .build();
        // The load starts before the listener and other fields are set. A callback that arrives
        // before then finds listener null and returns without reporting.
        request.loadFeedListNativeAd(this);
        this.activity = config.getActivity();
        this.listener = (FeedAdListenerWrapper) config.getListener();
        if (listener != null) {
            listener.setAdSlotId(codeId);
        }
        // compactLayout comes from isEnabled and videoEnabled from isClosed. buildViews hands both
        // to every item.
        this.compactLayout = config.isEnabled();
        this.videoEnabled = config.isClosed();
        this.placement = config.getTitle();
        this.config = config;

        if (listener != null) {
            listener.setRequestCount(config.getDelay());
            listener.onAdRequest();
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void release() {

        // Clearing the listener first makes any later load or error callback return early.
        listener = null;
        clearViews();
        activity = null;
        if (request != null) {
            request.recycle();
            request = null;
        }
        // Ads still in the pool are recycled, then the pool is emptied.
        for (NativeAdData ad : adPool) {
            if (ad == null) {
                continue;
            }
            ad.recycle();
        }
        adPool.clear();
    }

    private void clearViews() {
        if (!views.isEmpty()) {
            for (FeedAdViewRenderer view : views) {
                view.release();
            }
            views.clear();
        }
    }

    @Override
    public void onResume() {
        for (NativeAdData ad : adPool) {
            if (ad == null) {
                continue;
            }
            ad.resume();
        }
    }

    @Override
    public void setTheme(boolean b) {
    }

    @Override
    public void onAdLoaded(List<NativeAdData> datas) {
        // Once release has run, loaded ads are dropped without building views.
        if (listener == null) {
            return;
        }
        listener.setRequestSuccessCount(datas.size());
        listener.onAdRequestSuccess(this);
        List<View> ads = buildViews(datas);
        listener.onAdViewCreated(ads, this);
    }

    private List<View> buildViews(List<NativeAdData> datas) {
        List<View> ads = new ArrayList<>();
        if (datas == null || datas.isEmpty()) {
            return ads;
        }
        // Renderers from an earlier load are released before the new batch replaces them.
        clearViews();
        for (NativeAdData data : datas) {
            int layoutType = compactLayout ? 1 : 0;
            FeedAdItem item = new FeedAdItem(activity, layoutType, data, listener, videoEnabled, placement, this, config);
            ads.add(item.getRootView());
            views.add(item);
            //回收原有的广告数据并加入新的广告数据
            while (!adPool.offer(data)) {
                NativeAdData poll = adPool.poll();
                if (poll == null) {
                    continue;
                }
                poll.recycle();
            }
        }
        return ads;
    }

    @Override
    public void onAdError(AdError error) {
        if (listener == null) {
            return;
        }
        if (error == null) {
            // A null error is reported as code -3016.
            error = new AdError(-3016, "wy_unknown_error");
        }
        this.listener.onAdRequestError(error.getErrorCode(), error.getErrorMessage(), FeedAdLoader.this);
    }

}
