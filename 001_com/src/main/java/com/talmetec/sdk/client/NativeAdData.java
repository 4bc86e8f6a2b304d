/*
 * Contract for one loaded native ad given to the client. It offers text and image getters, view
 * binding with a listener for exposure and clicks, media-view binding, video controls and a load
 * step reported through AdLoadListener. As an IRecycler, it is released through recycle.
 */
package com.talmetec.sdk.client;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.talmetec.sdk.client.media.MediaAdView;
import com.talmetec.sdk.client.media.NativeAdMediaListener;
import com.talmetec.sdk.common.lifecycle.IRecycler;

import java.util.List;

/**
 * One loaded native ad, as handed to the client.
 */
public interface NativeAdData extends IRecycler {
    void attach(Activity activity);

    void resume();

    boolean isAppAd();

    /**
     * Both bindView forms return a View and take the container with its layout params, the views
     * that should react to clicks, and a listener. NativeAdDataInterceptor swaps that listener
     * before it delegates.
     */
    View bindView(View container, ViewGroup.LayoutParams containerLayoutParam, FrameLayout.LayoutParams layoutParams,
                  List<View> clickableViews, NativeAdListener listener);

    View bindView(View container, ViewGroup.LayoutParams containerLayoutParam, FrameLayout.LayoutParams layoutParams,
                  List<View> clickableViews, View downloadButton, NativeAdListener listener);

    String getTitle();

    String getDesc();

    List<String> getImageList();

    String getImageUrl();

    String getIconUrl();

    int getDataSource();

    <T> T getTag();

    boolean load(AdLoadListener adLoadListener);

    boolean isLoaded();

    boolean isVideoAd();

    void startVideo();

    void pauseVideo();

    void resumeVideo();

    void stopVideo();

    void setVideoMute(boolean mute);

    void onVideoAdExposured(View videoContainer);

    boolean isVideoAdExposured();

    boolean isBindedMediaView();

    /**
     * Both bindMediaView forms take a NativeAdMediaListener, which NativeAdDataInterceptor passes
     * through its hook before it delegates.
     */
    void bindMediaView(MediaAdView adView, VideoSettings videoSettings, NativeAdMediaListener listener);

    void bindMediaView(MediaAdView adView, NativeAdMediaListener listener);

    int getVideoCurrentPosition();

    int getVideoDuration();
}
