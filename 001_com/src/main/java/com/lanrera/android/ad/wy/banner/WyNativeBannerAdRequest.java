/*
 * Shows WY native banner ads in a container and rotates them on a timer. Each request asks the SDK
 * for three ads. Loaded ads become views queued in loadedViews, with their creators queued in
 * viewCreators. RefreshHandler runs on the main thread: at each tick it moves the next queued view
 * into the container, and it schedules a new request two seconds after the queue runs dry.
 * Refreshing starts after a load or on resume and stops on pause or release. SDK objects are
 * recycled when a view is replaced, when a queue overflows, and on release.
 */
package com.lanrera.android.ad.wy.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.talmetec.sdk.client.AdError;
import com.talmetec.sdk.client.AdRequest;
import com.talmetec.sdk.client.NativeAdData;
import com.talmetec.sdk.client.feedlist.AdSize;
import com.talmetec.sdk.client.feedlist.FeedListNativeAdListener;
import com.lanrera.android.ad.base.AdCallback;
import com.lanrera.android.ad.base.AdManager2;
import com.lanrera.android.ad.base.banner.BannerAd;
import com.lanrera.android.ad.base.banner.InteractionAdDelegate;
import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.NetworkUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

public class WyNativeBannerAdRequest implements FeedListNativeAdListener, AdCallback {
    /**
     * Shared by all instances and incremented after each request, so successive requests pass 0,
     * 1, 2 and so on to pickSlotId.
     */
    private static int requestCounter;
    private InteractionAdDelegate callback;
    private RefreshHandler refreshHandler;
    private ViewGroup container;
    private Activity activity;
    private BannerAd adSlot;
    /**
     * Holds at most the two latest SDK requests; requestAd recycles the oldest to make room.
     */
    private ArrayBlockingQueue<AdRequest> pendingRequests = new ArrayBlockingQueue<>(2);
    /**
     * The capacity of 3 matches the three ads asked for per request; buildAdViews recycles any ad
     * that does not fit.
     */
    private ArrayBlockingQueue<View> loadedViews = new ArrayBlockingQueue<>(3);
    //保存已加载广告的ViewCreator，与loadedViews同步更新
    private ArrayBlockingQueue<WyNativeBannerAdViewCreator> viewCreators = new ArrayBlockingQueue<>(3);
    private View currentView;
    private WyNativeBannerAdViewCreator currentCreator;

    WyNativeBannerAdRequest(BannerAd bannerAd) {
        adSlot = bannerAd;
        callback = (InteractionAdDelegate) bannerAd.getListener();
        activity = bannerAd.getActivity();
        container = bannerAd.getContainer();
        // The position value is used as the refresh interval in seconds, and RefreshHandler clamps
        // it.
        int refreshInterval = bannerAd.getPosition();
        refreshHandler = new RefreshHandler(refreshInterval, this);
        // Loading starts now, but the timer only starts in onAdLoaded or onResume.
        requestAd();
    }

    @Override
    public void release() {
        callback = null;

        // The handler is stopped first so that no queued tick or request runs while the fields
        // below are being cleared.
        if (refreshHandler != null) {
            refreshHandler.stopRefresh();
            refreshHandler = null;
        }
        recycleLoadedViews();
        recyclePendingRequests();
        loadedViews.clear();
        viewCreators.clear();
        activity = null;
        container = null;
        currentView = null;
        currentCreator = null;
    }

    private void recycleLoadedViews() {
        for (View view : loadedViews) {
            if (view == null) {
                continue;
            }
            final Object tag = view.getTag();
            if (tag instanceof NativeAdData) {
                ((NativeAdData) tag).recycle();
            }
        }
        if (currentView != null && currentView.getTag() instanceof NativeAdData) {
            ((NativeAdData) currentView.getTag()).recycle();
        }
    }

    @Override
    public void onResume() {
        if (currentView != null) {
            final Object tag = currentView.getTag();
            if (tag instanceof NativeAdData) {
                ((NativeAdData) tag).resume();
            }
        }
        // Starting the refresh posts an immediate tick, so resuming puts the next queued view on
        // screen at once.
        if (refreshHandler == null || refreshHandler.isRunning()) {
            return;
        }

        refreshHandler.startRefresh();
    }

    @Override
    public void onPause() {
        if (refreshHandler != null) {
            refreshHandler.stopRefresh();
        }
    }

    @Override
    public void setTheme(boolean isDark) {
        // Stored so that views built later in buildAdViews pick up the same theme.
        adSlot.setNightTheme(isDark);
        for (WyNativeBannerAdViewCreator creator : viewCreators) {
            creator.applyTheme(isDark);
        }
        if (currentCreator != null) {
            currentCreator.applyTheme(isDark);
        }
    }

    @Override
    public void onAdLoaded(List<NativeAdData> list) {
        // release nulls both fields, so late results are ignored; this also keeps refreshHandler,
        // which release nulls too, from being used.
        if (callback == null || activity == null) {
            return;
        }
        callback.setRequestSuccessCount(list.size());
        callback.onAdRequestSuccess(this);
        buildAdViews(list);

        // If the timer is already running, the new views wait for the next tick.
        if (!refreshHandler.isRunning()) {
            refreshHandler.startRefresh();
        }
    }

    private void requestAd() {
        if (activity == null) {
            return;
        }
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            return;
        }

        List<String> posIdList = adSlot.getKeys();
        String posId = AdManager2.getInstance().pickSlotId(posIdList, requestCounter);
        callback.setAdSlotId(posId);
        int count = 3;
        final AdRequest request = new AdRequest.Builder(activity.getApplicationContext())
                .setCodeId(posId)
                .appendParameter("com.sdk.key.ESP", 262144)
                .setAdSize(new AdSize(-1, -2))
                .setAdRequestCount(count)
                .build();
        request.loadFeedListNativeAd(this);
        if (callback != null) {
            callback.setRequestCount(count);
            callback.onAdRequest();
        }
        // offer fails while the queue is full. The oldest request is then recycled and the offer
        // retried, so [r1, r2] plus r3 becomes [r2, r3] with r1 recycled.
        while (!pendingRequests.offer(request)) {
            AdRequest oldOne = pendingRequests.poll();
            if (oldOne == null) {
                continue;
            }
            oldOne.recycle();
        }
        requestCounter++;
    }

    private void recyclePendingRequests() {
        if (pendingRequests.size() == 0) {
            return;
        }

        for (AdRequest request : pendingRequests) {
            if (request != null) {
                request.recycle();
            }
        }
        pendingRequests.clear();
    }

    private List<View> buildAdViews(List<NativeAdData> dataList) {
        List<View> views = new ArrayList<>();

        if (dataList == null || dataList.isEmpty()) {
            return views;
        }

        for (NativeAdData data : dataList) {
            // When three views are already queued, the rest of the batch is recycled. With two
            // views queued, a batch of three adds one view and recycles two.
            if (loadedViews.remainingCapacity() == 0) {
                data.recycle();
                continue;
            }
            WyNativeBannerAdViewCreator creator = new WyNativeBannerAdViewCreator(activity, data, callback, this);
            creator.applyTheme(adSlot.isNightTheme());
            final View view = creator.getRootView();
            // The tag carries the NativeAdData, so recycleLoadedViews and onResume can reach it
            // from the view.
            view.setTag(data);
            views.add(view);
            loadedViews.add(view);
            viewCreators.add(creator);
        }
        return views;
    }

    @Override
    public void onAdError(AdError adError) {
        if (callback == null) {
            return;
        }

        // A null error is reported with a fixed fallback code and message.
        if (adError == null) {
            adError = new AdError(-3016, "wy_unknown_error");
        }
        callback.onAdRequestError(adError.getErrorCode(), adError.getErrorMessage(), this);
    }

    private void showNextAd() {
        if (activity == null || container == null) {
            Logger2.debug("ZxAdLogger", "addAdView null return before");
            return;
        }
        // The view and its creator are polled together, which keeps the two queues in step.
        View nextAdView = loadedViews.poll();
        WyNativeBannerAdViewCreator nextCreator = viewCreators.poll();
        // Once the queue is empty, a reload is set for two seconds later. scheduleRequest clears
        // pending messages, but handleMessage posts the next tick after this method returns, so
        // the rotation continues.
        if (loadedViews.size() == 0) {
            refreshHandler.scheduleRequest(2 * 1000);
        }
        // With nothing queued, the current ad stays on screen.
        if (nextAdView == null) {
            return;
        }
        // The ad being replaced is recycled before its view is dropped.
        if (currentView != null && currentView.getTag() instanceof NativeAdData) {
            ((NativeAdData) currentView.getTag()).recycle();
        }
        currentView = nextAdView;
        currentCreator = nextCreator;
        if (container instanceof FrameLayout) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            nextAdView.setLayoutParams(params);
        }
        if (activity == null || container == null) {
            Logger2.debug("ZxAdLogger", "addAdView null return after");
            return;
        }

        container.removeAllViews();
        container.addView(nextAdView);
    }

    /**
     * On the main looper, message 1 shows the next ad and reposts itself every interval, and
     * message 2 requests more ads. The handler holds the request weakly, so a pending message does
     * not keep it alive.
     */
    static class RefreshHandler extends Handler {
        private WeakReference<WyNativeBannerAdRequest> owner;
        private int refreshIntervalSeconds;
        private volatile boolean running;

        RefreshHandler(int interval, WyNativeBannerAdRequest request) {
            super(Looper.getMainLooper());
            // The interval is kept within 30 to 120 seconds: 10 becomes 30, 200 becomes 120, and
            // 60 stays 60.
            if (interval < 30) {
                interval = 30;
            } else if (interval > 120) {
                interval = 120;
            }
            refreshIntervalSeconds = interval;
            owner = new WeakReference<>(request);
        }

        boolean isRunning() {
            return running;
        }

        @Override
        public void handleMessage(Message msg) {
            // stopRefresh clears running, so any message still delivered after a stop is ignored.
            if (!running) {
                return;
            }
            final WyNativeBannerAdRequest request = owner.get();
            if (request == null) {
                return;
            }
            switch (msg.what) {
                case 1: {
                    request.showNextAd();
                    sendEmptyMessageDelayed(1, refreshIntervalSeconds * 1000);
                    break;
                }
                case 2:
                    request.requestAd();
                    break;
                default:
                    break;
            }
        }

        void scheduleRequest(long millis) {
            removeCallbacksAndMessages(null);
            sendEmptyMessageDelayed(2, millis);
        }

        void startRefresh() {
            // Clears any earlier tick or reload so that only one tick chain runs.
            removeCallbacksAndMessages(null);
            sendEmptyMessageDelayed(1, 0);
            running = true;
        }

        void stopRefresh() {
            removeCallbacksAndMessages(null);
            running = false;
        }
    }
}
