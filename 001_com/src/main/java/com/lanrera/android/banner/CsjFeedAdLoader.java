/*
 * Rotates feed ads through a banner container. The constructor starts a load of up to three ads.
 * Each load picks a slot id by the shared request count and reports to the delegate. A successful
 * load wraps each ad in a CsjBannerViewCreator, queues its view and creator side by side, and
 * starts the RefreshHandler. On the main looper, the handler shows the next queued view every
 * interval and schedules a new load two seconds after the view queue empties. The lifecycle calls
 * stop, restart or release the rotation.
 */
package com.lanrera.android.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.lanrera.android.ad.base.AdCallback;
import com.lanrera.android.ad.base.AdManager2;
import com.lanrera.android.ad.base.banner.BannerAd;
import com.lanrera.android.ad.base.banner.InteractionAdDelegate;
import com.lanrera.android.util.NetworkUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

public class CsjFeedAdLoader implements TTAdNative.FeedAdListener, AdCallback {
    /**
     * Static, so it is shared by every loader in the process; each loadAd passes it to pickSlotId and
     * then increments it.
     */
    private static int requestCount = 0;
    /**
     * Supplies the activity, container, slot keys, interval and night flag; release leaves it set,
     * so setTheme still reads and writes it.
     */
    private BannerAd loadRequest;
    private InteractionAdDelegate feedRequest;
    private Activity activity;
    private ViewGroup container;
    private TTAdNative adNative;
    /**
     * Both queues hold up to three entries and are filled and polled together, so the head view
     * and head creator belong to the same ad.
     */
    private ArrayBlockingQueue<View> viewQueue = new ArrayBlockingQueue<>(3);
    private ArrayBlockingQueue<CsjBannerViewCreator> expressQueue = new ArrayBlockingQueue<>(3);
    private CsjBannerViewCreator currentCreator;
    private RefreshHandler refreshHandler;

    public CsjFeedAdLoader(BannerAd bannerAd) {
        this.loadRequest = bannerAd;
        this.feedRequest = (InteractionAdDelegate) bannerAd.getListener();
        this.activity = bannerAd.getActivity();
        this.container = bannerAd.getContainer();
        // The banner's position serves as the rotation interval in seconds, and RefreshHandler
        // clamps it.
        int refreshInterval = bannerAd.getPosition();
        refreshHandler = new RefreshHandler(refreshInterval, this);
        loadAd();
    }

    @Override
    public void release() {
        feedRequest = null;
        if (refreshHandler != null) {
            refreshHandler.stop();
            refreshHandler = null;
        }
        viewQueue.clear();
        expressQueue.clear();
        activity = null;
        container = null;
        currentCreator = null;
    }

    @Override
    public void onResume() {
        // Restarts the rotation if it is stopped. onPause stops it but keeps the handler, so
        // this can resume it.
        if (refreshHandler != null && !refreshHandler.isRunning()) {
            refreshHandler.start();
        }
    }

    @Override
    public void onPause() {
        if (refreshHandler != null) {
            refreshHandler.stop();
        }
    }

    @Override
    public void setTheme(boolean isNightTheme) {
        loadRequest.setNightTheme(isNightTheme);
        // Queued creators and the one on screen are updated here; the night flag on loadRequest
        // covers creators built later.
        for (CsjBannerViewCreator creator : expressQueue) {
            creator.setTheme(isNightTheme);
        }
        if (currentCreator != null) {
            currentCreator.setTheme(isNightTheme);
        }
    }

    @Override
    public void onError(int code, String message) {
        if (feedRequest == null) {
            return;
        }
        feedRequest.onAdRequestError(code, message, this);
    }

    private void loadAd() {
        // Without an activity or a network nothing is requested; the next rotation tick that finds
        // the view queue empty schedules another try.
        if (activity == null || !NetworkUtil.isNetworkAvailable(activity)) {
            return;
        }
        List<String> codeArray = loadRequest.getKeys();
        String unitId = AdManager2.getInstance().pickSlotId(codeArray, requestCount);
        feedRequest.setAdSlotId(unitId);
        AdSlot slot = new AdSlot.Builder()
                .setCodeId(unitId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(72, 40)
                .setAdCount(3)
                .build();
        // One TTAdNative is created per loader and reused by later loads.
        if (adNative == null) {
            adNative = TTAdSdk.getAdManager().createAdNative(activity);
        }
        adNative.loadFeedAd(slot, this);
        if (feedRequest != null) {
            feedRequest.setRequestCount(3);
            feedRequest.onAdRequest();
        }
        requestCount++;
    }

    @Override
    public void onFeedAdLoad(List<TTFeedAd> ads) {
        if (feedRequest == null || activity == null) {
            return;
        }
        feedRequest.setRequestSuccessCount(ads.size());
        feedRequest.onAdRequestSuccess(this);
        buildViews(ads);
        // Rotation starts on the first successful load; later loads leave a running handler alone,
        // so their views wait in the queue.
        if (!refreshHandler.isRunning()) {
            refreshHandler.start();
        }
    }

    private List<View> buildViews(List<TTFeedAd> ads) {
        List<View> views = new ArrayList<>();
        if (ads != null && !ads.isEmpty()) {
            for (TTFeedAd ad : ads) {
                // Once three views are queued, further ads are skipped, so a load can add fewer
                // views than the success count it reported.
                if (viewQueue.remainingCapacity() == 0) {
                    continue;
                }
                CsjBannerViewCreator creator = new CsjBannerViewCreator(activity, ad, feedRequest);
                creator.setTheme(loadRequest.isNightTheme());
                View view = creator.getRootView();
                views.add(view);
                viewQueue.add(view);
                expressQueue.add(creator);
            }
        }
        return views;
    }

    private void showNextView() {
        if (activity == null || container == null) {
            return;
        }
        // The view and creator are polled together so the two queues stay aligned.
        View view = viewQueue.poll();
        CsjBannerViewCreator creator = expressQueue.poll();
        //预加载
        if (viewQueue.size() == 0) {
            // scheduleLoad clears all pending messages, after which handleMessage re-posts the
            // next show, so a load at 2 s and a show one interval later are both pending.
            refreshHandler.scheduleLoad(2000);
        }
        // With nothing queued, the current view stays on screen.
        if (view == null || activity == null || container == null) {
            return;
        }
        currentCreator = creator;
        container.removeAllViews();
        container.addView(view);
    }

    static class RefreshHandler extends Handler {
        /**
         * Clamped to 30 to 120 seconds, so 10 becomes 30 and 300 becomes 120.
         */
        private int intervalSeconds;
        /**
         * Held weakly so pending messages do not keep the loader alive; a message that finds it
         * collected is dropped.
         */
        private WeakReference<CsjFeedAdLoader> loaderRef;
        /**
         * Checked first in handleMessage, so a message handled after stop does nothing.
         */
        private volatile boolean running;

        RefreshHandler(int intervalSeconds, CsjFeedAdLoader loader) {
            super(Looper.getMainLooper());
            if (intervalSeconds < 30) {
                intervalSeconds = 30;
            } else if (intervalSeconds > 120) {
                intervalSeconds = 120;
            }
            this.intervalSeconds = intervalSeconds;
            loaderRef = new WeakReference<>(loader);
        }

        boolean isRunning() {
            return running;
        }

        @Override
        public void handleMessage(Message msg) {
            if (!running) {
                return;
            }
            CsjFeedAdLoader provider = loaderRef.get();
            if (provider == null) {
                return;
            }
            switch (msg.what) {
                // 1: 显示下一条广告, 2: 加载广告
                case 1:
                    provider.showNextView();
                    // Message 1 re-posts itself every interval while running; 30 s gives 30000 ms
                    // between shows.
                    sendEmptyMessageDelayed(1, intervalSeconds * 1000);
                    break;
                case 2:
                    // Message 2 fires once; the loaded ads reach the queue through onFeedAdLoad.
                    provider.loadAd();
                    break;
                default:
                    break;
            }
        }

        void scheduleLoad(long delay) {
            removeCallbacksAndMessages(null);
            sendEmptyMessageDelayed(2, delay);
        }

        void start() {
            removeCallbacksAndMessages(null);
            // The first show is posted with no delay.
            sendEmptyMessageDelayed(1, 0);
            running = true;
        }

        void stop() {
            removeCallbacksAndMessages(null);
            running = false;
        }
    }
}
