/*
 * Describes one client ad request and drives its loading. A Builder collects the code id,
 * parameters, count, timeout, container and video options. build copies them into an AdRequest
 * with a fresh random request id. One of the load methods then sets the ad type and listener and
 * hands the request to the splash, feed or reward-video loader. The static init stores the
 * SDK-wide configuration and sets up the client context, crash collection and download handling.
 * Parts registered through addRecycler are recycled together with the request, once.
 */
package com.talmetec.sdk.client;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.talmetec.sdk.client.feedlist.AdSize;
import com.talmetec.sdk.client.feedlist.FeedListNativeAdListener;
import com.talmetec.sdk.client.splash.SplashAdListener;
import com.talmetec.sdk.client.video.RewardVideoAdListener;
import com.talmetec.sdk.common.lifecycle.IRecycler;
import com.talmetec.sdk.common.runtime.crash.CrashCollector;
import com.talmetec.sdk.view.adtype.FeedListHandler;
import com.talmetec.sdk.view.adtype.RewardVideoHandler;
import com.talmetec.sdk.view.adtype.SplashLoader;
import com.talmetec.sdk.view.strategy.nfi.DownloadDirs;
import com.talmetec.sdk.view.strategy.nfi.NfiManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * One ad request of the client: built once, then loaded as one ad type.
 */
public class AdRequest implements IRecycler {
    /**
     * Shared by all requests; each call to init replaces it.
     */
    static SdkConfiguration configuration;

    private final Context context;
    /**
     * The activity and the container are held weakly, so their getters return null once the
     * objects are collected.
     */
    private final WeakReference<Activity> activityRef;
    private final String codeId;
    /**
     * Unique per instance, so a request rebuilt through Builder(AdRequest) gets a new id.
     */
    private final String requestId = UUID.randomUUID().toString();
    /**
     * This is a copy of the builder's map, so later appendParameter calls on the same builder do
     * not change a built request.
     */
    final Map<String, Integer> parameters;
    /**
     * Not final, because AdClientContext.resetAdRequestCount rewrites it after build.
     */
    int adRequestCount;
    private final int timeoutMs;
    private final WeakReference<ViewGroup> adContainerRef;
    private final VideoSettings videoSettings;
    private final AdSize adSize;
    private final boolean volumeOn;
    private final String userId;
    private AdType adType;
    private AdListeneable adClientListener;
    private final List<IRecycler> recyclers = new ArrayList<>();
    private boolean recycled;

    /**
     * Stores the configuration first, then sets up the client context. NfiManager is initialised
     * with the APK download directory before tryNotifyUser runs.
     */
    public static void init(Context context, SdkConfiguration sdkConfiguration) {
        configuration = sdkConfiguration;
        AdClientContext.init(context);
        CrashCollector.getInstance(context);
        NfiManager.init(DownloadDirs.getApkDir(context));
        NfiManager.tryNotifyUser();
    }

    /**
     * Package-private, so code outside the package makes requests through Builder.build.
     */
    AdRequest(Builder builder) {
        context = builder.context;
        activityRef = new WeakReference<>(builder.activity);
        codeId = builder.codeId;
        parameters = new HashMap<>(builder.parameters);
        adRequestCount = builder.adRequestCount;
        timeoutMs = builder.timeoutMs;
        adContainerRef = new WeakReference<>(builder.adContainer);
        videoSettings = builder.videoSettings;
        adSize = builder.adSize;
        volumeOn = builder.volumeOn;
        userId = builder.userId;
    }

    public AdType getAdType() {
        return adType;
    }

    public String getCodeId() {
        return codeId;
    }

    public String getRequestId() {
        return requestId;
    }

    public Context getContext() {
        return context;
    }

    public Activity getActivity() {
        return activityRef.get();
    }

    public ViewGroup getAdContainer() {
        return adContainerRef.get();
    }

    public int getTimeoutMs() {
        return timeoutMs;
    }

    public int getAdRequestCount() {
        return adRequestCount;
    }

    public AdListeneable getAdClientListener() {
        return adClientListener;
    }

    /**
     * True only when every bit set in bit is also set in the stored value; a missing key gives
     * false. Example: a stored 6 with bit 2 gives true, but with bit 3 it gives false, since 6 & 3
     * is 2.
     */
    public boolean hasParameterBitValue(String key, int bit) {
        Integer value = parameters.get(key);
        return value != null && (value & bit) == bit;
    }

    /**
     * Feed ads are kept in the loader's cache when ESP bit 262144 is set.
     */
    public boolean isSupportCache() {
        return hasParameterBitValue("com.sdk.key.ESP", 262144);
    }

    /**
     * Keeps a part of this request (a loader, a handler) to be recycled with it.
     */
    public void addRecycler(IRecycler recycler) {
        // Duplicates are not filtered, so a part added twice is recycled twice.
        recyclers.add(recycler);
    }

    /**
     * Each load method records the type and listener before calling the loader, so both are
     * already set when the loader receives this request.
     */
    public void loadSplashAd(SplashAdListener listener) {
        adType = AdType.SPLASH;
        adClientListener = listener;
        SplashLoader.load(this, listener);
    }

    public void loadFeedListNativeAd(FeedListNativeAdListener listener) {
        adType = AdType.INFORMATION_FLOW;
        adClientListener = listener;
        FeedListHandler.requestFeedList(this, listener);
    }

    /**
     * Unlike the other two load methods, this one returns the request for chaining.
     */
    public AdRequest loadRewardVideoAd(RewardVideoAdListener listener) {
        adType = AdType.REWARD_VIDEO;
        adClientListener = listener;
        RewardVideoHandler.requestRewardVideo(this, listener);
        return this;
    }

    @Override
    public boolean recycle() {
        if (recycled) {
            return false;
        }
        recycled = true;
        for (IRecycler recycler : new ArrayList<>(recyclers)) {
            recycler.recycle();
        }
        recyclers.clear();
        adClientListener = null;
        return true;
    }

    @Override
    public boolean isRecycled() {
        return recycled;
    }

    @Override
    public String toString() {
        return "AdRequest{" + requestId + ", codeId=" + codeId + ", adType=" + adType + "}";
    }

    /**
     * Defaults are one ad, a 5000 ms timeout and volume off, with no size, container or video
     * settings.
     */
    public static class Builder {
        private final Context context;
        private Activity activity;
        private String codeId;
        private final Map<String, Integer> parameters = new HashMap<>();
        private int adRequestCount = 1;
        private int timeoutMs = 5000;
        private ViewGroup adContainer;
        private VideoSettings videoSettings;
        private AdSize adSize;
        private boolean volumeOn;
        private String userId;

        /**
         * An Activity context also becomes the activity. Any other context leaves the activity
         * null.
         */
        public Builder(Context context) {
            this.context = context;
            if (context instanceof Activity) {
                activity = (Activity) context;
            }
        }

        /**
         * Copies every setting of an existing request except its request id, type, listener and
         * recyclers. The weak references are read now, so an activity or container that was
         * already collected becomes null here.
         */
        public Builder(AdRequest from) {
            context = from.context;
            activity = from.getActivity();
            codeId = from.codeId;
            parameters.putAll(from.parameters);
            adRequestCount = from.adRequestCount;
            timeoutMs = from.timeoutMs;
            adContainer = from.getAdContainer();
            videoSettings = from.videoSettings;
            adSize = from.adSize;
            volumeOn = from.volumeOn;
            userId = from.userId;
        }

        public Builder setCodeId(String codeId) {
            this.codeId = codeId;
            return this;
        }

        public Builder setVideoSettings(VideoSettings videoSettings) {
            this.videoSettings = videoSettings;
            return this;
        }

        public Builder appendParameter(String key, int value) {
            parameters.put(key, value);
            return this;
        }

        public Builder setAdSize(AdSize adSize) {
            this.adSize = adSize;
            return this;
        }

        public Builder setAdRequestCount(int count) {
            adRequestCount = count;
            return this;
        }

        public Builder setVolumnOn(boolean on) {
            volumeOn = on;
            return this;
        }

        public Builder setUserID(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setTimeoutMs(int timeoutMs) {
            this.timeoutMs = timeoutMs;
            return this;
        }

        public Builder setAdContainer(ViewGroup adContainer) {
            this.adContainer = adContainer;
            return this;
        }

        /**
         * Each call builds a separate request with its own id and its own parameter copy, so one
         * builder can produce several requests.
         */
        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
