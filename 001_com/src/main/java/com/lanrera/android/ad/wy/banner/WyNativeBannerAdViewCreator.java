/*
 * Turns one WY NativeAdData into a banner view. The superclass builds the view from a FeedAdData,
 * then the SDK binds it with the whole view as the click area and reports exposure, click and
 * error back to the listener. applyTheme recolors the title and description and sets the close
 * button's state for night or day.
 */
package com.lanrera.android.ad.wy.banner;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmetec.sdk.client.AdError;
import com.talmetec.sdk.client.NativeAdData;
import com.talmetec.sdk.client.NativeAdListener;
import com.lanrera.android.ad.base.AdCallback;
import com.lanrera.android.ad.base.AdListener;
import com.lanrera.android.ad.base.R;
import com.lanrera.android.ad.base.banner.InteractionAdCallback;
import com.lanrera.android.ad.base.feed.FeedAdData;
import com.lanrera.android.ad.base.feed.FeedAdViewRenderer;
import com.lanrera.android.log.Logger2;

import java.util.ArrayList;
import java.util.List;

public class WyNativeBannerAdViewCreator extends FeedAdViewRenderer<NativeAdData> {
    private AdCallback request;

    public WyNativeBannerAdViewCreator(Activity activity, NativeAdData adData, InteractionAdCallback callback, AdCallback request) {
        // context has to be set before buildBannerView runs, because bindAdView casts it to
        // Activity.
        context = activity;
        this.request = request;
        rootView = buildBannerView(buildAdData(adData), callback);
    }

    protected FeedAdData buildAdData(NativeAdData sdkFeedAd) {
        FeedAdData data = new FeedAdData();
        // A null ad gives an empty FeedAdData.
        if (sdkFeedAd == null) {
            return data;
        }

        data.setTitle(sdkFeedAd.getTitle());
        // The image URL also fills videoUrl.
        data.setVideoUrl(sdkFeedAd.getImageUrl());
        data.setImageUrl(sdkFeedAd.getImageUrl());
        data.setIconUrl(sdkFeedAd.getIconUrl());
        data.setDescription(sdkFeedAd.getDesc());
        // extra carries the NativeAdData on to buildBannerView, which binds it.
        data.setExtra(sdkFeedAd);
        return data;
    }

    @Override
    protected View buildBannerView(@NonNull FeedAdData data, AdListener adCallback) {
        // The view returned by bindView, not the one super built, becomes rootView.
        return bindAdView(adCallback, super.buildBannerView(data, adCallback), (NativeAdData) data.getExtra());
    }

    private View bindAdView(AdListener callback, View view, NativeAdData data) {
        List<View> views = new ArrayList<>();
        views.add(view);
        // The ad data is attached to the activity before bindView, and the built view is the only
        // clickable view.
        data.attach((Activity) context);
        return data.bindView(view, null, null, views, new NativeAdListener() {
            @Override
            public void onADExposed() {
                callback.onAdExposed();
            }

            @Override
            public void onADClicked() {
                callback.onAdClicked();
            }

            @Override
            public void onAdError(AdError error) {
                // Errors are reported against the owning request that was passed to the
                // constructor.
                callback.onAdRequestError(error.getErrorCode(), error.getErrorMessage(), request);
            }
        });
    }

    public void applyTheme(boolean isDark) {
        if (rootView == null) {
            Logger2.debug("ZxAdLogger", "WYNativeBannerAdViewCreator --- setTheme(): mAdView is null");
            return;
        }
        TextView textViewTitle = rootView.findViewById(R.id.tv_listitem_ad_title);
        TextView textViewDesc = rootView.findViewById(R.id.tv_listitem_ad_desc);

        Context context = rootView.getContext();
        // The dark theme uses gray 666 for both texts; the light theme uses black 1A.
        textViewTitle.setTextColor(context.getResources().getColor(isDark ? R.color.ad_color_gray_666 : R.color.ad_color_black_1A));
        textViewDesc.setTextColor(context.getResources().getColor(isDark ? R.color.ad_color_gray_666 : R.color.ad_color_black_1A));

        ImageView closeButton = rootView.findViewById(R.id.btn_close);
        // The close button's selected state follows the theme and is true when dark.
        closeButton.setSelected(isDark);
    }

    /**
     * Binding is done in bindAdView, so nothing happens here.
     */
    @Override
    protected void bindContent(View rootView, NativeAdData sdkFeedAd, AdListener adCallback) {

    }

}
