/*
 * Builds the view for one bird feed ad. It fills a FeedAdData from the SDK ad, picks a small,
 * large, group or video layout from the ad's image mode, and adds that layout into the
 * ad_container of the root view. bindContent registers the root view with the SDK so that its
 * creative-click and show events reach the listener as clicks and exposures. The context passed in
 * is kept for later use in bindContent.
 */
package com.lanrera.android.ad.bird.feed;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.welnonia.angel.AdImage;
import com.welnonia.angel.NativeAd;
import com.welnonia.angel.SdkFeedAd;
import com.lanrera.android.ad.base.AdListener;
import com.lanrera.android.ad.base.feed.FeedAdData;
import com.lanrera.android.ad.base.feed.FeedAdListener;
import com.lanrera.android.ad.base.feed.FeedAdSlot;
import com.lanrera.android.ad.base.feed.FeedAdViewRenderer;
import com.lanrera.android.ad.bird.R;
import com.lanrera.android.log.Logger2;

import java.util.ArrayList;
import java.util.List;

public class BirdFeedAdViewCreator extends FeedAdViewRenderer<SdkFeedAd> {

    public BirdFeedAdViewCreator(Context context, SdkFeedAd sdkFeedAd, FeedAdListener callback, boolean darkTheme,
                                 String adPosition, FeedAdSlot slot) {
        this.context = context;
        int imageMode = sdkFeedAd.getImageMode();
        String imageModeStr = "";

        // buildFreeEntranceWrapper is called before rootView is searched for ad_container, the
        // container the layouts below are added to.
        buildFreeEntranceWrapper(callback, darkTheme, adPosition);

        FrameLayout container = rootView.findViewById(R.id.ad_container);
        FeedAdData adData = buildAdData(sdkFeedAd);

        // Modes 3 and 5 also take slot.isEnabled(). Any mode outside 2 to 5 adds nothing to the
        // container and logs an empty mode string.
        switch (imageMode) {
            case 2:
                imageModeStr = "IMAGE_MODE_SMALL_IMG";
                container.addView(buildSmallPicView(adData, callback));
                break;
            case 3:
                imageModeStr = "IMAGE_MODE_LARGE_IMG";
                container.addView(buildLargePicView(adData, callback, slot.isEnabled()));
                break;
            case 4:
                imageModeStr = "IMAGE_MODE_GROUP_IMG";
                container.addView(buildGroupPicView(adData, callback));
                break;
            case 5:
                imageModeStr = "IMAGE_MODE_VIDEO";
                container.addView(buildLargeVideoView(adData, callback, slot.isEnabled()));
                break;
            default:
                break;
        }
        Logger2.debug("ZxAdLogger", "BirdFeedAdViewCreator create adView, imageModeStr = " + imageModeStr);
    }

    protected FeedAdData buildAdData(SdkFeedAd sdkFeedAd) {
        FeedAdData data = new FeedAdData();
        data.setTitle(sdkFeedAd.getTitle());
        data.setDescription(sdkFeedAd.getDescription());
        List<AdImage> imageList = sdkFeedAd.getImageList();

        if (imageList != null && !imageList.isEmpty()) {
            List<String> imageUrls = new ArrayList<>();
            for (int i = 0; i < imageList.size(); i++) {
                AdImage image = imageList.get(i);
                // Null or invalid images are skipped but still count toward the index, so only a
                // valid image at index 0 sets imageUrl and videoUrl. For images [invalid, A, B]
                // the list becomes [A, B] and neither single URL is set.
                if (image == null || !image.isValid()) {
                    continue;
                }
                String imageUrl = image.getImageUrl();
                if (i == 0) {
                    data.setImageUrl(imageUrl);
                    data.setVideoUrl(imageUrl);
                }
                imageUrls.add(imageUrl);
            }
            data.setImageUrls(imageUrls);
        }
        data.setExtra(sdkFeedAd);
        data.setView(sdkFeedAd.getAdView());
        return data;
    }

    @Override
    protected void bindContent(View rootView, SdkFeedAd sdkFeedAd, AdListener callback) {
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(rootView);
        List<View> creativeViews = new ArrayList<>();
        creativeViews.add(rootView);
        sdkFeedAd.registerViewForInteraction((ViewGroup) rootView, clickableViews, creativeViews, new NativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, NativeAd nativeAd) {
                // A plain click is only logged; only onAdCreativeClick reports a click to the
                // listener.
                Logger2.debug("ZxAdLogger", "bird call ad click");
            }

            @Override
            public void onAdCreativeClick(View view, NativeAd nativeAd) {
                if (nativeAd != null) {
                    Logger2.debug("ZxAdLogger", "bird 广告" + nativeAd.getTitle() + "的创意按钮被点击");
                }
                callback.onAdClicked();
            }

            @Override
            public void onAdShow(NativeAd nativeAd) {
                // Each SDK show event is reported as an exposure.
                callback.onAdExposed();
            }

        });
        // 如果是应用下载，需回传activity
        if (sdkFeedAd.getInteractionType() == 4 &&
                context instanceof Activity) {
            sdkFeedAd.setActivityForDownloadApp((Activity) context);
        }
    }
}
