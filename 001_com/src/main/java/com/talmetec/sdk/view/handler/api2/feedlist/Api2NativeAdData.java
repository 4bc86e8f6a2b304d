/*
 * Wraps an own-server BindableAd as the client's NativeAdData. bindView places the client view in
 * an AdLayout and lets the ad bind to it. The ad's exposure and click callbacks go to the client
 * listener and are also dispatched as SDK events tied to the AdResponse, while InstallGuard
 * decides on each check whether an exposure or click is allowed. The ad data is ready from
 * construction, there is no video, and recycle releases the ad only once.
 */
package com.talmetec.sdk.view.handler.api2.feedlist;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.talmetec.api2.ad.AdEventListener;
import com.talmetec.api2.ad.BindableAd;
import com.talmetec.api2.model.AdError2;
import com.talmetec.sdk.client.AdError;
import com.talmetec.sdk.client.AdLoadListener;
import com.talmetec.sdk.client.NativeAdData;
import com.talmetec.sdk.client.NativeAdListener;
import com.talmetec.sdk.client.VideoSettings;
import com.talmetec.sdk.client.media.MediaAdView;
import com.talmetec.sdk.client.media.NativeAdMediaListener;
import com.talmetec.sdk.client.view.AdLayout;
import com.talmetec.sdk.common.runtime.event.Event;
import com.talmetec.sdk.common.runtime.event.EventScheduler;
import com.talmetec.sdk.service.ad.entity.AdResponse;
import com.talmetec.sdk.service.ad.entity.ResponseData;
import com.talmetec.sdk.view.strategy.InstallGuard;

import java.util.List;

/**
 * An own-server native ad as the client sees it. bindView puts the client's view into an
 * AdLayout (which tracks touches and exposure) and returns that layout for the client to show.
 */
public class Api2NativeAdData implements NativeAdData {
    private final BindableAd ad;
    private final AdResponse adResponse;
    /**
     * Set by the first recycle call, so the ad is released only once.
     */
    private boolean recycled;

    public Api2NativeAdData(BindableAd ad, AdResponse adResponse) {
        this.ad = ad;
        this.adResponse = adResponse;
    }

    @Override
    public View bindView(View container, ViewGroup.LayoutParams containerLayoutParam, FrameLayout.LayoutParams layoutParams,
                         List<View> clickableViews, final NativeAdListener listener) {
        // A container that is already an AdLayout is used as is; otherwise a new AdLayout takes
        // its place.
        AdLayout layout = container instanceof AdLayout ? (AdLayout) container : new AdLayout(container.getContext());
        if (layout != container) {
            // An Android view can have only one parent, so the container is detached from its old
            // parent before it is added to the layout.
            if (container.getParent() instanceof ViewGroup) {
                ((ViewGroup) container.getParent()).removeView(container);
            }
            // Without layoutParams, the container fills the layout's width and wraps its height
            // (-1 is MATCH_PARENT and -2 is WRAP_CONTENT).
            layout.addView(container, layoutParams != null ? layoutParams : new FrameLayout.LayoutParams(-1, -2));
            if (containerLayoutParam != null) {
                // The container's own params move to the wrapper, so the returned layout takes the
                // size the client asked for.
                layout.setLayoutParams(containerLayoutParam);
            }
        }
        // The view the client gets back is the one that ad.bindView returns for this layout.
        return ad.bindView(layout, clickableViews, new AdEventListener() {
            @Override
            public void onAdExposure() {
                // The client listener hears first; then an "exposure" event goes out tied to this
                // AdResponse. Clicks below follow the same order.
                if (listener != null) {
                    listener.onADExposed();
                }
                EventScheduler.dispatch(Event.obtain("exposure", adResponse, null));
            }

            @Override
            public void onAdClick() {
                if (listener != null) {
                    listener.onADClicked();
                }
                EventScheduler.dispatch(Event.obtain("click", adResponse, null));
            }

            @Override
            public void onError(AdError2 error) {
                // Errors reach only the client listener. No "error" event is dispatched, so the
                // loader's retry policy never sees them.
                if (listener != null) {
                    listener.onAdError(new AdError(error.getCode(), error.getMessage()));
                }
            }

            @Override
            public boolean isExposeAllowed() {
                // A new InstallGuard is asked on every check, so nothing is cached between checks.
                return new InstallGuard(adResponse).allowExpose();
            }

            @Override
            public boolean isClickAllowed() {
                return new InstallGuard(adResponse).allowClick();
            }
        });
    }

    @Override
    public View bindView(View container, ViewGroup.LayoutParams containerLayoutParam, FrameLayout.LayoutParams layoutParams,
                         List<View> clickableViews, View downloadButton, NativeAdListener listener) {
        // The download button is not used; binding works exactly as in the five-argument form.
        return bindView(container, containerLayoutParam, layoutParams, clickableViews, listener);
    }

    @Override
    public void attach(Activity activity) {
    }

    @Override
    public void resume() {
    }

    @Override
    public boolean isAppAd() {
        // An ad counts as an app ad when it needs a click request.
        return ad.requiresClickRequest();
    }

    @Override
    public String getTitle() {
        return ad.getTitle();
    }

    @Override
    public String getDesc() {
        return ad.getTitle();
    }

    @Override
    public List<String> getImageList() {
        return ad.getImageUrls();
    }

    @Override
    public String getImageUrl() {
        return ad.getImageUrl();
    }

    @Override
    public String getIconUrl() {
        return ad.getImageUrl();
    }

    @Override
    public int getDataSource() {
        // Always the own ad server code 22, since this class wraps only own-server ads.
        return ResponseData.SOURCE_SYNC_API;
    }

    @Override
    public <T> T getTag() {
        // An unchecked cast: the caller's T must accept a BindableAd, or a ClassCastException
        // appears at the caller's assignment.
        return (T) ad;
    }

    @Override
    public boolean load(AdLoadListener adLoadListener) {
        // There is nothing to fetch, so the listener hears completion at once and the call reports
        // true; isLoaded agrees.
        if (adLoadListener != null) {
            adLoadListener.onLoadCompleted();
        }
        return true;
    }

    @Override
    public boolean isLoaded() {
        return true;
    }

    @Override
    public boolean isVideoAd() {
        // Not a video ad, so the video and media methods below do nothing and report 0 or false.
        return false;
    }

    @Override
    public void startVideo() {
    }

    @Override
    public void pauseVideo() {
    }

    @Override
    public void resumeVideo() {
    }

    @Override
    public void stopVideo() {
    }

    @Override
    public void setVideoMute(boolean mute) {
    }

    @Override
    public void onVideoAdExposured(View videoContainer) {
    }

    @Override
    public boolean isVideoAdExposured() {
        return false;
    }

    @Override
    public boolean isBindedMediaView() {
        return false;
    }

    @Override
    public void bindMediaView(MediaAdView adView, VideoSettings videoSettings, NativeAdMediaListener listener) {
    }

    @Override
    public void bindMediaView(MediaAdView adView, NativeAdMediaListener listener) {
    }

    @Override
    public int getVideoCurrentPosition() {
        return 0;
    }

    @Override
    public int getVideoDuration() {
        return 0;
    }

    @Override
    public boolean isRecycled() {
        return recycled;
    }

    @Override
    public boolean recycle() {
        // The first call returns whatever the ad's own recycle gives; later calls return false
        // without touching the ad.
        if (recycled) {
            return false;
        }
        recycled = true;
        return ad.recycle();
    }
}
