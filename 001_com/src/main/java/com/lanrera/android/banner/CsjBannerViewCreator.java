/*
 * Builds a banner view for one TTFeedAd. The constructor copies the ad into a FeedAdData, then
 * inflates and fills the banner layout from it. Only for small-image ads does it add a
 * small-picture view into the layout's ad_container. bindContent registers a view with the SDK so
 * that creative clicks and exposures reach the AdListener. setTheme recolours the inflated views
 * afterwards by looking them up again from rootView.
 */
package com.lanrera.android.banner;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.lanrera.android.ad.base.AdListener;
import com.lanrera.android.ad.base.feed.FeedAdData;
import com.lanrera.android.ad.base.feed.FeedAdViewRenderer;
import com.lanrera.android.ad.base.util.RoundedCornersTransform;
import com.lanrera.android.ad.base.banner.InteractionAdCallback;
import com.lanrera.android.csj.R;
import com.lanrera.android.log.Logger2;

import java.util.ArrayList;
import java.util.List;

public class CsjBannerViewCreator extends FeedAdViewRenderer<TTFeedAd> {

    public CsjBannerViewCreator(Context context, TTFeedAd ad, InteractionAdCallback listener) {
        this.context = context;
        // Stays empty when the ad is not in small-image mode, so the debug log then shows no mode
        // name.
        String imageModeStr = "";
        //获取图片模式
        int imageMode = ad.getImageMode();
        // The ad data is built before the banner view because buildBannerView casts
        // adData.getExtra() to TTFeedAd for the button text, and buildAdData is what stores the ad
        // there.
        FeedAdData feedAdData = buildAdData(ad);
        // rootView is assigned here. setTheme returns early if it is still null.
        rootView = buildBannerView(feedAdData, listener);
        // For any image mode other than small image nothing is added to this container, so it
        // stays empty.
        FrameLayout container = rootView.findViewById(R.id.ad_container);
        //目前只适配该模式
        if (imageMode == TTAdConstant.IMAGE_MODE_SMALL_IMG) {
            View smallView = buildSmallPicView(feedAdData, listener);
            container.addView(smallView);
            imageModeStr = "IMAGE_MODE_SMALL_IMG";
        }
        Logger2.debug("ZxAdLogger", "CSJNativeBannerViewCreator feedAdData : " + feedAdData + " imageModeStr : " + imageModeStr);
    }


    /**
     * 注册广告的点击与曝光回调
     */
    @Override
    protected void bindContent(View view, final TTFeedAd feed, final AdListener listener) {
        //可以被点击的view, 也可以把convertView放进来意味item可被点击
        List<View> clickViewList = new ArrayList<>();
        // The same view goes into both lists, so a tap anywhere on it counts as a normal click and
        // also as a creative click.
        clickViewList.add(view);
        //触发创意广告的view（点击下载或拨打电话）
        List<View> creativeViewList = new ArrayList<>();
        creativeViewList.add(view);
        // The cast requires the passed view to be a ViewGroup. Only creative clicks and shows are
        // forwarded to the listener; a plain onAdClicked is just logged.
        feed.registerViewForInteraction((ViewGroup) view, clickViewList, creativeViewList, new TTNativeAd
                .AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                Logger2.debug("ZxAdLogger", "CSJNativeBannerViewCreator call ad click");
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                if (ad != null) {
                    Logger2.debug("ZxAdLogger", "CSJNativeBannerViewCreator 广告" + ad.getTitle() + "的创意按钮被点击");
                }
                listener.onAdClicked();
            }

            @Override
            public void onAdShow(TTNativeAd ad) {
                listener.onAdExposed();
            }
        });

        // Download-type ads get the Activity only when context is one; with any other Context this
        // step is skipped.
        if (feed.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            if (context instanceof Activity) {
                feed.setActivityForDownloadApp((Activity) context);
            }
        }

    }

    @Override
    protected View buildBannerView(@NonNull FeedAdData adData, final AdListener adListener) {
        // The layout is inflated with a null parent, so its root LayoutParams are not applied;
        // whoever adds the returned view decides its layout.
        View inflate = LayoutInflater.from(context).inflate(R.layout.banner_ad_csj, null);
        TextView titleTv = inflate.findViewById(R.id.tv_listitem_ad_title);
        TextView contentTv = inflate.findViewById(R.id.tv_listitem_ad_desc);
        ImageView imageView = inflate.findViewById(R.id.iv_listitem_image);
        ImageView closeBtn = inflate.findViewById(R.id.btn_close);

        // The close button does not remove the banner itself; it passes the listener to
        // showInteractionDialog.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInteractionDialog(adListener);
            }
        });

        // Every image loaded below gets its corners rounded with radius 4 through Glide's
        // transform.
        RoundedCornersTransform roundedCornersTransform = new RoundedCornersTransform(context, 4);
        RequestOptions requestOptions = new RequestOptions().transform(roundedCornersTransform);

        bindCommonFields(inflate, titleTv, contentTv, adData, adListener);

        TextView actionTv = inflate.findViewById(R.id.tv_action);
        // This requires adData's extra to be the TTFeedAd, which buildAdData sets.
        actionTv.setText(((TTFeedAd) adData.getExtra()).getButtonText());

        String imgUrl = adData.getImageUrl();
        // With no image URL Glide is not called, so the ImageView keeps whatever the layout gives
        // it.
        if (!TextUtils.isEmpty(imgUrl)) {
            Glide.with(imageView)
                    .load(imgUrl)
                    .apply(requestOptions)
                    .into(imageView);
        }
        return inflate;
    }

    /**
     * Copies the title, the description and the valid image URLs. It always returns a new object
     * whose extra is the ad, even when the ad has no images.
     */
    @NonNull
    protected FeedAdData buildAdData(TTFeedAd ad) {
        FeedAdData data = new FeedAdData();
        data.setTitle(ad.getTitle());
        data.setDescription(ad.getDescription());
        List<TTImage> imgUrls = ad.getImageList();
        // A null or empty image list leaves imageUrl, videoUrl and imageUrls unset.
        if ((null != imgUrls) && (!imgUrls.isEmpty())) {
            List<String> imgUrlsList = new ArrayList<>();

            for (int i = 0; i < imgUrls.size(); i++) {
                TTImage image = imgUrls.get(i);
                // Null or invalid entries are skipped. Example: [invalid, A, B] gives imageUrls
                // [A, B] but no imageUrl or videoUrl, since only index 0 sets those.
                if ((image != null) && image.isValid()) {
                    String imgUrl = image.getImageUrl();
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

        return data;
    }

    /**
     * 动态设置见面主题
     *
     * @param isDark 是否是深色模式
     */
    public void setTheme(boolean isDark) {
        if (rootView == null) {
            Logger2.debug("ZxAdLogger", "CSJNativeBannerViewCreator --- setTheme(): mAdView is null");
            return;
        }

        // The views are looked up again by id rather than kept in fields, so this works at any
        // time after construction as long as the layout keeps these ids.
        TextView tvTitle = rootView.findViewById(R.id.tv_listitem_ad_title);
        TextView tvContent = rootView.findViewById(R.id.tv_listitem_ad_desc);
        TextView tvClick = rootView.findViewById(R.id.tv_action);
        TextView tvAdFlag = rootView.findViewById(R.id.tv_ad_logo);
        // This local reads the root view's own Context and shadows the context field for the rest
        // of the method.
        Context context = rootView.getContext();
        // Dark mode uses ad_color_white_40 for the action text and the ad flag and
        // ad_color_gray_666 for the title and description. Light mode uses ad_color_white_100 and
        // ad_color_black_1A instead.
        tvClick.setTextColor(context.getResources().getColor(isDark
                ? R.color.ad_color_white_40
                : R.color.ad_color_white_100));
        tvAdFlag.setTextColor(context.getResources().getColor(isDark
                ? R.color.ad_color_white_40
                : R.color.ad_color_white_100));
        tvTitle.setTextColor(context.getResources().getColor(isDark
                ? R.color.ad_color_gray_666
                : R.color.ad_color_black_1A));
        tvContent.setTextColor(context.getResources().getColor(isDark
                ? R.color.ad_color_gray_666
                : R.color.ad_color_black_1A));
        ImageView closeBtn = rootView.findViewById(R.id.btn_close);
        // The close button's selected state follows isDark, so any state-dependent drawable on it
        // can switch with the theme.
        closeBtn.setSelected(isDark);
    }

}
