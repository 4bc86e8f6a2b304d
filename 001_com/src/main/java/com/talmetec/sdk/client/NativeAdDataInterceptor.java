/*
 * Decorator over a NativeAdData in which every method forwards to the wrapped ad. The only changes
 * are in the two bindView forms and the two bindMediaView forms. Each first passes the caller's
 * listener to an abstract hook, then gives the wrapped ad whatever listener the hook returns.
 * Text, images, loading, video state and recycling all live in the wrapped ad, so this wrapper and
 * that ad always report the same values.
 */
package com.talmetec.sdk.client;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.talmetec.sdk.client.media.MediaAdView;
import com.talmetec.sdk.client.media.NativeAdMediaListener;

import java.util.List;

/**
 * Delegates to a wrapped ad; a subclass may swap the listeners given to bindView and bindMediaView.
 */
public abstract class NativeAdDataInterceptor implements NativeAdData {
    /**
     * Protected, so subclasses can reach the wrapped ad directly; the hooks also receive it as an
     * argument.
     */
    protected final NativeAdData adData;

    public NativeAdDataInterceptor(NativeAdData adData) {
        this.adData = adData;
    }

    /**
     * Called on every bindView before delegation, with the container, the caller's listener and
     * the wrapped ad. Whatever it returns, even null, is handed to the wrapped ad unchanged.
     */
    protected abstract NativeAdListener onHandleBindViewBefore(View view, NativeAdListener listener, NativeAdData adData);

    /**
     * The media counterpart of the bindView hook, called on both bindMediaView forms with the
     * media view, the caller's listener and the wrapped ad. Its result replaces the caller's
     * listener.
     */
    protected abstract NativeAdMediaListener onHandleBindMediaViewBefore(MediaAdView mediaView, NativeAdMediaListener listener, NativeAdData adData);

    @Override
    public void attach(Activity activity) {
        adData.attach(activity);
    }

    @Override
    public void resume() {
        adData.resume();
    }

    @Override
    public boolean isAppAd() {
        return adData.isAppAd();
    }

    @Override
    public View bindView(View container, ViewGroup.LayoutParams containerLayoutParam, FrameLayout.LayoutParams layoutParams, List<View> clickableViews, NativeAdListener listener) {
        // The hook is evaluated as an argument, so it runs before the wrapped bindView starts. If
        // the hook throws, the wrapped ad is never bound.
        return adData.bindView(container, containerLayoutParam, layoutParams, clickableViews, onHandleBindViewBefore(container, listener, adData));
    }

    @Override
    public View bindView(View container, ViewGroup.LayoutParams containerLayoutParam, FrameLayout.LayoutParams layoutParams, List<View> clickableViews, View downloadButton, NativeAdListener listener) {
        // The download button is passed through untouched; only the listener goes through the
        // hook.
        return adData.bindView(container, containerLayoutParam, layoutParams, clickableViews, downloadButton, onHandleBindViewBefore(container, listener, adData));
    }

    @Override
    public String getTitle() {
        return adData.getTitle();
    }

    @Override
    public String getDesc() {
        return adData.getDesc();
    }

    @Override
    public List<String> getImageList() {
        return adData.getImageList();
    }

    @Override
    public String getImageUrl() {
        return adData.getImageUrl();
    }

    @Override
    public String getIconUrl() {
        return adData.getIconUrl();
    }

    @Override
    public int getDataSource() {
        return adData.getDataSource();
    }

    @Override
    public <T> T getTag() {
        // T is inferred at the call site, so a wrong type fails with a ClassCastException where
        // the result is used, not here.
        return adData.getTag();
    }

    @Override
    public boolean load(AdLoadListener adLoadListener) {
        return adData.load(adLoadListener);
    }

    @Override
    public boolean isLoaded() {
        return adData.isLoaded();
    }

    @Override
    public boolean isVideoAd() {
        return adData.isVideoAd();
    }

    @Override
    public void startVideo() {
        adData.startVideo();
    }

    @Override
    public void pauseVideo() {
        adData.pauseVideo();
    }

    @Override
    public void resumeVideo() {
        adData.resumeVideo();
    }

    @Override
    public void stopVideo() {
        adData.stopVideo();
    }

    @Override
    public void setVideoMute(boolean mute) {
        adData.setVideoMute(mute);
    }

    @Override
    public void onVideoAdExposured(View videoContainer) {
        adData.onVideoAdExposured(videoContainer);
    }

    @Override
    public boolean isVideoAdExposured() {
        return adData.isVideoAdExposured();
    }

    @Override
    public boolean isBindedMediaView() {
        return adData.isBindedMediaView();
    }

    @Override
    public void bindMediaView(MediaAdView adView, VideoSettings videoSettings, NativeAdMediaListener listener) {
        // VideoSettings are forwarded as given; only the media listener is replaced.
        adData.bindMediaView(adView, videoSettings, onHandleBindMediaViewBefore(adView, listener, adData));
    }

    @Override
    public void bindMediaView(MediaAdView adView, NativeAdMediaListener listener) {
        adData.bindMediaView(adView, onHandleBindMediaViewBefore(adView, listener, adData));
    }

    @Override
    public int getVideoCurrentPosition() {
        return adData.getVideoCurrentPosition();
    }

    @Override
    public int getVideoDuration() {
        return adData.getVideoDuration();
    }

    @Override
    public boolean isRecycled() {
        // Recycle state belongs to the wrapped ad, so recycling through this wrapper or through
        // the wrapped ad gives the same isRecycled result.
        return adData.isRecycled();
    }

    @Override
    public boolean recycle() {
        return adData.recycle();
    }
}
