/*
 * Wraps a native ad so that its main image can come from a server-supplied replacement list, while
 * every other call goes to the wrapped ad. Each wrapper keeps its position in the loaded list and
 * reads the replacement at that position from the response. Construction also records the ad's own
 * image URL on that replacement entry. When the wrapped ad is null, calls return null, false or 0,
 * or do nothing.
 */
package com.talmetec.sdk.view.adtype;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.talmetec.sdk.client.AdLoadListener;
import com.talmetec.sdk.client.NativeAdData;
import com.talmetec.sdk.client.NativeAdListener;
import com.talmetec.sdk.client.VideoSettings;
import com.talmetec.sdk.client.media.MediaAdView;
import com.talmetec.sdk.client.media.NativeAdMediaListener;
import com.talmetec.sdk.service.ad.entity.AdResponse;
import com.talmetec.sdk.service.ad.entity.ReplaceImg;

import java.util.List;

public class NativeAdWrapper implements NativeAdData{
    /**
     * The ad that all calls delegate to; it may be null.
     */
    NativeAdData wrapped;
    /**
     * Read again on each getImageUrl call, so its response data must be non-null for the wrapper's
     * whole life.
     */
    AdResponse response;
    /**
     * Position of this ad in the loaded list, used as the index into the replacement image list.
     */
    int index;

    /**
     * Stores the original image URL on the matching replacement entry before any swap takes place.
     * When the replacement list has no entry at index, or the wrapped ad is null, nothing is
     * recorded. Example: index 2 with two replacements leaves both untouched.
     */
    NativeAdWrapper(NativeAdData wrapped,AdResponse serverResponse, int index) {
        this.wrapped = wrapped;
        this.response = serverResponse;
        this.index = index;
        List<ReplaceImg> replaceImgs = response.getResponseData().getReplaceImg();
        if (wrapped != null && replaceImgs != null && replaceImgs.size() > index) {
            replaceImgs.get(index).setOldImgUrl(wrapped.getImageUrl());
        }
    }

    @Override
    public void attach(Activity activity) {
        if ( null != wrapped) {
            wrapped.attach(activity);
        }
    }

    @Override
    public void resume() {
        if ( null != wrapped) {
            wrapped.resume();
        }
    }

    @Override
    public boolean isAppAd() {
        if ( null != wrapped) {
            return wrapped.isAppAd();
        }
        return false;
    }

    /**
     * Binding is delegated unchanged, so events go straight to the given listener; null comes back
     * when no ad is wrapped.
     */
    @Override
    public View bindView(View container, ViewGroup.LayoutParams containerLayoutParam, FrameLayout.LayoutParams layoutParams, List<View> clickableViews, NativeAdListener nativeAdEventListener) {
        if ( null != wrapped) {
            return wrapped.bindView(container,containerLayoutParam,layoutParams,clickableViews,nativeAdEventListener);
        }
        return null;
    }

    @Override
    public View bindView(View container, ViewGroup.LayoutParams containerLayoutParam, FrameLayout.LayoutParams layoutParams, List<View> clickableViews, View downloadButton, NativeAdListener nativeAdEventListener) {
        if ( null != wrapped) {
            return wrapped.bindView(container,containerLayoutParam,layoutParams,clickableViews,downloadButton,nativeAdEventListener);
        }
        return null;
    }

    @Override
    public String getTitle() {
        if ( null != wrapped) {
            return wrapped.getTitle();
        }
        return null;
    }

    @Override
    public String getDesc() {
        if ( null != wrapped) {
            return wrapped.getDesc();
        }
        return null;
    }

    @Override
    public List<String> getImageList() {
        if ( null != wrapped) {
            return wrapped.getImageList();
        }
        return null;
    }

    /**
     * Prefers the replacement at index even when wrapped is null. Example: with three
     * replacements, ads 0 to 2 show replacement URLs and ad 3 shows its own image; with no
     * replacement list at all, every ad shows its own.
     */
    @Override
    public String getImageUrl() {
        List<ReplaceImg> replaceImgs = response.getResponseData().getReplaceImg();
        if (replaceImgs != null && replaceImgs.size() > index) {
            return replaceImgs.get(index).getImgUrl();
        } else if (wrapped != null) {
            return wrapped.getImageUrl();
        }
        return null;
    }

    @Override
    public String getIconUrl() {
        if ( null != wrapped) {
            return wrapped.getIconUrl();
        }
        return null;
    }

    @Override
    public int getDataSource() {
        if ( null != wrapped) {
            return wrapped.getDataSource();
        }
        return 0;
    }

    @Override
    public <T> T getTag() {
        if ( null != wrapped) {
            return wrapped.getTag();
        }
        return null;
    }

    /**
     * Loading is delegated, and false is returned when no ad is wrapped.
     */
    @Override
    public boolean load(AdLoadListener adLoadListener) {
        if ( null != wrapped) {
            return wrapped.load(adLoadListener);
        }
        return false;
    }

    @Override
    public boolean isLoaded() {
        if ( null != wrapped) {
            return wrapped.isLoaded();
        }
        return false;
    }

    @Override
    public boolean isVideoAd() {
        if ( null != wrapped) {
            return wrapped.isVideoAd();
        }
        return false;
    }

    @Override
    public void startVideo() {
        if ( null != wrapped) {
             wrapped.startVideo();
        }
    }

    @Override
    public void pauseVideo() {
        if ( null != wrapped) {
             wrapped.pauseVideo();
        }
    }

    @Override
    public void resumeVideo() {
        if ( null != wrapped) {
            wrapped.resumeVideo();
        }
    }

    @Override
    public void stopVideo() {
        if ( null != wrapped) {
             wrapped.stopVideo();
        }
    }

    @Override
    public void setVideoMute(boolean mute) {
        if ( null != wrapped) {
             wrapped.setVideoMute(mute);
        }
    }

    @Override
    public void onVideoAdExposured(View videoContainer) {
        if ( null != wrapped) {
            wrapped.onVideoAdExposured(videoContainer);
        }
    }

    @Override
    public boolean isVideoAdExposured() {
        if ( null != wrapped) {
            return wrapped.isVideoAdExposured();
        }
        return false;
    }

    @Override
    public boolean isBindedMediaView() {
        if ( null != wrapped) {
            return wrapped.isBindedMediaView();
        }
        return false;
    }

    @Override
    public void bindMediaView(MediaAdView adView, VideoSettings videoSettings, NativeAdMediaListener adMediaListener) {
        if ( null != wrapped) {
             wrapped.bindMediaView(adView,videoSettings,adMediaListener);
        }
    }

    @Override
    public void bindMediaView(MediaAdView adView, NativeAdMediaListener mediaListener) {
        if ( null != wrapped) {
             wrapped.bindMediaView(adView,mediaListener);
        }
    }

    @Override
    public int getVideoCurrentPosition() {
        if ( null != wrapped) {
            return wrapped.getVideoCurrentPosition();
        }
        return 0;
    }

    @Override
    public int getVideoDuration() {
        if ( null != wrapped) {
            return wrapped.getVideoDuration();
        }
        return 0;
    }

    /**
     * Recycled state and recycling belong to the wrapped ad; the wrapper keeps no state of its own
     * to release.
     */
    @Override
    public boolean isRecycled() {
        if ( null != wrapped) {
            return wrapped.isRecycled();
        }
        return false;
    }

    @Override
    public boolean recycle() {
        if ( null != wrapped) {
            return wrapped.recycle();
        }
        return false;
    }
}
