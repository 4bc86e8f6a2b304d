/*
 * Turns one SDK native ad into a feed item view and sends the SDK's exposure, click and error
 * events to the feed listener. The constructor maps the SDK data into a FeedAdData whose extra
 * keeps the original object. It then picks a video, large-picture or small-picture builder and
 * adds the result to the ad_container view. Each builder casts the extra back, attaches it to the
 * activity and binds the view through the SDK. Errors carry the owning AdCallback, so the listener
 * can tell which loader failed.
 */
package com.lanrera.android.ad.feed;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talmetec.sdk.client.AdError;
import com.talmetec.sdk.client.NativeAdData;
import com.talmetec.sdk.client.NativeAdListener;
import com.talmetec.sdk.client.media.MediaAdView;
import com.talmetec.sdk.client.media.NativeAdMediaListener;
import com.lanrera.android.ad.analytics.R;
import com.lanrera.android.ad.base.feed.FeedAdData;
import com.lanrera.android.ad.base.feed.FeedAdListener;
import com.lanrera.android.ad.base.feed.FeedAdSlot;
import com.lanrera.android.ad.base.feed.FeedAdViewRenderer;
import com.lanrera.android.ad.base.AdCallback;
import com.lanrera.android.ad.base.AdListener;

import java.util.ArrayList;
import java.util.List;

public class FeedAdItem extends FeedAdViewRenderer<NativeAdData> {

    /**
     * Holds the AdCallback passed in as watchListener. Each SDK error hands it as the third
     * argument of onAdRequestError.
     */
    private AdCallback adListener;

    public FeedAdItem(Activity context, int layoutType, NativeAdData data, FeedAdListener listener, boolean videoEnabled,
                      String placement, AdCallback watchListener, FeedAdSlot adSlot) {
        this.context = context;
        this.adListener = watchListener;
        FeedAdData adData = toModel(data);
        // This runs before the ad_container lookup on the inherited rootView.
        buildFreeEntranceWrapper(listener, videoEnabled, placement);
        FrameLayout container = rootView.findViewById(R.id.ad_container);
        // Video ads always get the large video view, whatever layoutType says. For other ads, 0
        // gives a large picture and 1 a small picture, and any other value leaves the container
        // empty. FeedAdLoader passes 1 exactly when adSlot.isEnabled() is true. So for a picture
        // ad it builds, isEnabled true leads to case 1, isEnabled false leads to case 0, and the
        // large-picture call there always receives false.
        if (data.isVideoAd()) {
            View videoView = buildLargeVideoView(adData, listener, adSlot.isEnabled());
            container.addView(videoView);
        } else {
            switch (layoutType) {
                case 0: {
                    View imageView = buildLargePicView(adData, listener, adSlot.isEnabled());
                    container.addView(imageView);
                    break;
                }
                case 1: {
                    View smallPicView = buildSmallPicView(adData, listener);
                    container.addView(smallPicView);
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    protected View buildLargeVideoView(@NonNull FeedAdData adData, final AdListener listener, boolean isDialogStyle) {
        // The flag chooses between the dialog and the plain video layout. The layout is inflated
        // with no parent and is added by the constructor.
        View rootView = LayoutInflater.from(context).inflate(isDialogStyle ? R.layout.wy_feed_video_dialog : R.layout.wy_feed_video, null);
        TextView titleView = rootView.findViewById(R.id.tv_listitem_ad_title);
        TextView descView = rootView.findViewById(R.id.tv_listitem_ad_desc);
        titleView.setText(adData.getTitle());
        descView.setText(adData.getDescription());
        MediaAdView mediaAdView = rootView.findViewById(R.id.iv_listitem_video);
        List<View> clickViews = new ArrayList<>();
        clickViews.add(rootView);
        // The extra was set by toModel to the original NativeAdData, so this cast recovers the SDK
        // object.
        NativeAdData data = (NativeAdData) adData.getExtra();
        // The context field holds the Activity given to the constructor, so this cast holds.
        // Attaching happens before any binding.
        data.attach((Activity) context);
        // The whole root view is the only click view, so a tap anywhere on the item counts as an
        // ad click.
        data.bindView(mediaAdView, null, null, clickViews, new NativeAdListener() {
            @Override
            public void onADExposed() {
                listener.onAdExposed();
            }

            @Override
            public void onADClicked() {
                listener.onAdClicked();
            }

            @Override
            public void onAdError(AdError error) {
                listener.onAdRequestError(error.getErrorCode(), error.getErrorMessage(), adListener);
            }
        });
        // Every media callback is empty, so no video progress events reach the listener.
        data.bindMediaView(mediaAdView, new NativeAdMediaListener() {
            @Override
            public void onVideoInit() {

            }

            @Override
            public void onVideoLoading() {

            }

            @Override
            public void onVideoReady() {

            }

            @Override
            public void onVideoLoaded(int videoDuration) {

            }

            @Override
            public void onVideoStart() {

            }

            @Override
            public void onVideoPause() {

            }

            @Override
            public void onVideoResume() {

            }

            @Override
            public void onVideoCompleted() {

            }

            @Override
            public void onVideoClicked() {

            }

            @Override
            public void onVideoError(AdError error) {

            }

            @Override
            public void onVideoStop() {

            }
        });
        return rootView;
    }

    /**
     * This does nothing. Picture views are bound in bindAdView, and video views inside
     * buildLargeVideoView.
     */
    @Override
    protected void bindContent(View view, NativeAdData extra, AdListener listener) {

    }

    @Override
    protected View buildLargePicView(@NonNull FeedAdData adData, AdListener listener, boolean isDialogStyle) {
        // The base class builds the layout. The method then returns the view handed back by
        // bindView, not rootView itself.
        View rootView = super.buildLargePicView(adData, listener, isDialogStyle);
        return bindAdView(listener, rootView, (NativeAdData) adData.getExtra());
    }

    @Override
    protected View buildSmallPicView(@NonNull FeedAdData adData, AdListener listener) {
        View rootView = super.buildSmallPicView(adData, listener);
        return bindAdView(listener, rootView, (NativeAdData) adData.getExtra());
    }

    /**
     * A null input gives an empty model with no extra.
     */
    protected FeedAdData toModel(NativeAdData data) {
        FeedAdData adData = new FeedAdData();
        if (data == null) {
            return adData;
        }
        adData.setTitle(data.getTitle());
        // Both videoUrl and imageUrl take the SDK's image URL.
        adData.setVideoUrl(data.getImageUrl());
        adData.setImageUrl(data.getImageUrl());
        adData.setIconUrl(data.getIconUrl());
        adData.setDescription(data.getDesc());
        adData.setExtra(data);
        return adData;
    }

    /**
     * Both picture builders share this binding. The inflated root is the single click view, and
     * the callbacks are forwarded the same way as for video.
     */
    private View bindAdView(final AdListener listener, View rootView, NativeAdData data) {
        List<View> clickViews = new ArrayList<>();
        clickViews.add(rootView);
        data.attach((Activity) context);
        return data.bindView(rootView, null, null, clickViews, new NativeAdListener() {
            @Override
            public void onADExposed() {
                listener.onAdExposed();
            }

            @Override
            public void onADClicked() {
                listener.onAdClicked();
            }

            @Override
            public void onAdError(AdError error) {
                listener.onAdRequestError(error.getErrorCode(), error.getErrorMessage(), adListener);
            }
        });
    }

}
