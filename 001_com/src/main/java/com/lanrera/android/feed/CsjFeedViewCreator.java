/*
 * Builds the view for one feed ad in a list. The constructor calls buildFreeEntranceWrapper, then
 * looks up ad_container in rootView and adds one child chosen by the ad's image mode: small,
 * large, group or video. buildAdData copies the text, the image URLs, the ad and its SDK view into
 * a FeedAdData. bindContent passes creative clicks and exposures on to the AdListener.
 */
package com.lanrera.android.feed;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.lanrera.android.ad.base.AdListener;
import com.lanrera.android.ad.base.feed.FeedAdData;
import com.lanrera.android.ad.base.feed.FeedAdListener;
import com.lanrera.android.ad.base.feed.FeedAdSlot;
import com.lanrera.android.ad.base.feed.FeedAdViewRenderer;
import com.lanrera.android.csj.R;
import com.lanrera.android.log.Logger2;

import java.util.ArrayList;
import java.util.List;

public class CsjFeedViewCreator extends FeedAdViewRenderer<TTFeedAd> {

    public CsjFeedViewCreator(Context context, TTFeedAd ad, FeedAdListener listener, boolean expressMode,
                              String scene, FeedAdSlot request) {
        this.context = context;
        String imageModeStr = "";
        //获取图片模式
        int imageMode = ad.getImageMode();
        // rootView is read right after this call, and this is the only call before that lookup, so
        // rootView must be set by the time this call returns.
        buildFreeEntranceWrapper(listener, expressMode, scene);

        FrameLayout container = rootView.findViewById(R.id.ad_container);
        // The ad data is built after the container lookup and before the switch, which is its only
        // user here.
        FeedAdData feedAdData = buildAdData(ad);

        // An image mode not listed matches no case, so the container stays empty and imageModeStr
        // stays empty in the log.
        switch (imageMode) {
            case TTAdConstant.IMAGE_MODE_SMALL_IMG:
                //一小图
                View smallView = buildSmallPicView(feedAdData, listener);
                container.addView(smallView);
                imageModeStr = "IMAGE_MODE_SMALL_IMG";
                break;
            case TTAdConstant.IMAGE_MODE_LARGE_IMG:
                //一大图
                View largeView = buildLargePicView(feedAdData, listener, request.isEnabled());
                container.addView(largeView);
                imageModeStr = "IMAGE_MODE_LARGE_IMG";
                break;
            case TTAdConstant.IMAGE_MODE_GROUP_IMG:
                //三小图
                View groupView = buildGroupPicView(feedAdData, listener);
                container.addView(groupView);
                imageModeStr = "IMAGE_MODE_GROUP_IMG";
                break;
            case TTAdConstant.IMAGE_MODE_VIDEO:
                //视频
                View videoView = buildLargeVideoView(feedAdData, listener, request.isEnabled());
                container.addView(videoView);
                imageModeStr = "IMAGE_MODE_VIDEO";
                break;
        }

        Logger2.debug("ZxAdLogger", "CSJFeedAdViewCreator create adView, imageModeStr = " + imageModeStr);
    }


    @NonNull
    protected FeedAdData buildAdData(TTFeedAd ad) {
        FeedAdData data = new FeedAdData();
        data.setTitle(ad.getTitle());
        data.setDescription(ad.getDescription());
        // A null or empty image list leaves all the URL fields unset, and null or invalid entries
        // are skipped.
        List<TTImage> imgUrls = ad.getImageList();
        if ((null != imgUrls) && (!imgUrls.isEmpty())) {
            List<String> imgUrlsList = new ArrayList<>();

            for (int i = 0; i < imgUrls.size(); i++) {
                TTImage image = imgUrls.get(i);
                if ((image != null) && image.isValid()) {
                    String imgUrl = image.getImageUrl();
                    // Only index 0 sets the image and video URLs, so when the first entry is
                    // invalid those stay unset even if later entries are valid.
                    if (i == 0) {
                        //设置图片和视频封面为第一张图
                        data.setImageUrl(imgUrl);
                        data.setVideoUrl(imgUrl);
                    }
                    imgUrlsList.add(imgUrl);
                }
            }
            data.setImageUrls(imgUrlsList);
        }

        data.setExtra(ad);
        // Besides the copied fields, the SDK's own ad view from getAdView() is stored on the data.
        data.setView(ad.getAdView());
        return data;
    }

    /**
     * 注册广告的点击与曝光回调
     */
    @Override
    protected void bindContent(View view, final TTFeedAd feed, final AdListener listener) {
        //可以被点击的view, 也可以把convertView放进来意味item可被点击
        List<View> clickViewList = new ArrayList<>();
        // Putting one view in both lists makes the whole item both clickable and the creative
        // trigger.
        clickViewList.add(view);
        //触发创意广告的view（点击下载或拨打电话）
        List<View> creativeViewList = new ArrayList<>();
        creativeViewList.add(view);
        // Plain clicks are only logged; creative clicks go to listener.onAdClicked and shows go to
        // onAdExposed.
        feed.registerViewForInteraction((ViewGroup) view, clickViewList, creativeViewList, new TTNativeAd
                .AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                Logger2.debug("ZxAdLogger", "call ad click");
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                if (ad != null) {
                    Logger2.debug("ZxAdLogger", "广告" + ad.getTitle() + "的创意按钮被点击");
                }
                listener.onAdClicked();
            }

            @Override
            public void onAdShow(TTNativeAd ad) {
                listener.onAdExposed();
            }
        });

        // The download Activity is set only for download-type ads, and only when context is an
        // Activity.
        if (feed.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            if (context instanceof Activity) {
                feed.setActivityForDownloadApp((Activity) context);
            }
        }

    }


}
