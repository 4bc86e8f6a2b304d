/*
 * Base class for turning FeedAdData into Android views from fixed layouts: small, large and
 * three-image pictures, a banner, a large video, an interaction dialog shell, and a wrapper with
 * an ad-free entrance. Each builder inflates its layout and fills the title and description
 * through bindCommonFields, which passes the data's extra, cast to T, to the subclass's
 * bindContent; images are then loaded with Glide. Subclasses must set context before building.
 * buildFreeEntranceWrapper stores its result in rootView, while the other builders return theirs.
 * release clears both fields, so context has to be set again before another build.
 */
package com.lanrera.android.ad.base.feed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lanrera.android.ad.base.AdListener;
import com.lanrera.android.ad.base.R;
import com.lanrera.android.ad.base.banner.DislikeDialog;
import com.lanrera.android.ad.base.banner.InteractionAdCallback;
import com.lanrera.android.ad.base.util.RoundedCornersTransform;
import com.lanrera.android.log.Logger2;

import java.util.List;

public abstract class FeedAdViewRenderer<T> {
    /**
     * Set only by buildFreeEntranceWrapper and cleared by release; the local rootView in
     * buildBannerView shadows it and leaves it unchanged.
     */
    protected View rootView;
    /**
     * Never assigned in this class; subclasses set it, and every builder inflates with it.
     */
    protected Context context;

    public View getRootView() {
        return rootView;
    }

    /**
     * The entrance uses GONE when not visible, so it takes no space; a tap goes to
     * onAdFreeClicked, and an empty text keeps the layout's default label.
     */
    protected void buildFreeEntranceWrapper(@NonNull FeedAdListener listener, boolean visible, String text) {
        // 创建容器
        rootView = LayoutInflater.from(context).inflate(R.layout.feed_ad_view_wrapper, null);
        TextView freeEntrance = rootView.findViewById(R.id.ad_free_entrance);
        freeEntrance.setVisibility(visible ? View.VISIBLE : View.GONE);
        freeEntrance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdFreeClicked();
            }
        });
        if (!TextUtils.isEmpty(text)) {
            freeEntrance.setText(text);
        }
    }

    /**
     * 小图
     */
    protected View buildSmallPicView(@NonNull FeedAdData data, AdListener listener) {
        // Inflated without a parent so the caller can attach the view anywhere; the image goes
        // through a SimpleTarget that sets the drawable by hand instead of handing the ImageView
        // to Glide.
        View resultView = LayoutInflater.from(context).inflate(R.layout.feed_ad_small_pic, null);
        TextView title = resultView.findViewById(R.id.tv_listitem_ad_title);
        TextView desc = resultView.findViewById(R.id.tv_listitem_ad_desc);
        ImageView backView = resultView.findViewById(R.id.iv_listitem_image);

        bindCommonFields(resultView, title, desc, data, listener);

        // A null or empty URL leaves the image view as the layout defines it.
        String imageUrl = data.getImageUrl();
        if (!TextUtils.isEmpty(imageUrl)) {
            Glide.with(backView)
                    .load(imageUrl)
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            backView.setImageDrawable(resource);
                        }
                    });
        }
        return resultView;
    }

    /**
     * banner
     */
    protected View buildBannerView(@NonNull FeedAdData data, AdListener listener) {
        // 创建容器
        View rootView = LayoutInflater.from(context).inflate(R.layout.banner_ad_pic, null);
        TextView title = rootView.findViewById(R.id.tv_listitem_ad_title);
        TextView desc =  rootView.findViewById(R.id.tv_listitem_ad_desc);
        ImageView backView = rootView.findViewById(R.id.iv_listitem_image);
        // The close button does not remove the view; it opens the dislike dialog, which appears
        // only for an InteractionAdCallback listener.
        ImageView closeView = rootView.findViewById(R.id.btn_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInteractionDialog(listener);
            }
        });

        // Rounds the image corners with the value 4 given to RoundedCornersTransform; unlike the
        // other builders, this image is loaded straight into the ImageView.
        RoundedCornersTransform roundedCornersTransform = new RoundedCornersTransform(context, 4);
        RequestOptions requestOptions = new RequestOptions()
                .transform(roundedCornersTransform);

        bindCommonFields(rootView, title, desc, data, listener);
        String imageUrl = data.getImageUrl();
        if (!TextUtils.isEmpty(imageUrl)) {
            Glide.with(backView)
                    .load(imageUrl)
                    .apply(requestOptions)
                    .into(backView);
        }
        return rootView;
    }

    /**
     * Asks before closing: confirming dismisses the dialog and calls onCloseClick, cancelling only
     * dismisses it, and listeners of any other type get no dialog.
     */
    protected void showInteractionDialog(AdListener listener) {
        if (!(listener instanceof InteractionAdCallback)) {
            return;
        }

        InteractionAdCallback interactionCallback = ((InteractionAdCallback) listener);
        DislikeDialog dialog = new DislikeDialog(context);
        dialog.setListener(new DislikeDialog.DislikeListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
                interactionCallback.onCloseClick();
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 三图
     */
    protected View buildGroupPicView(@NonNull FeedAdData data, AdListener listener) {
        // 创建容器
        View resultView = LayoutInflater.from(context).inflate(R.layout.feed_ad_group_pic, null);
        TextView title = resultView.findViewById(R.id.tv_listitem_ad_title);
        TextView desc = resultView.findViewById(R.id.tv_listitem_ad_desc);
        ImageView backView1 = resultView.findViewById(R.id.iv_listitem_image1);
        ImageView backView2 = resultView.findViewById(R.id.iv_listitem_image2);
        ImageView backView3 = resultView.findViewById(R.id.iv_listitem_image3);

        bindCommonFields(resultView, title, desc, data, listener);
        // The three image slots are filled only when at least three URLs exist; any further URLs
        // are ignored, and an empty URL leaves its own slot untouched.
        List<String> imageUrls = data.getImageUrls();
        if (imageUrls != null && imageUrls.size() >= 3) {
            String imageUrl1 = imageUrls.get(0);
            String imageUrl2 = imageUrls.get(1);
            String imageUrl3 = imageUrls.get(2);
            if (!TextUtils.isEmpty(imageUrl1)) {
                Glide.with(backView1)
                        .load(imageUrl1)
                        .into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                backView1.setImageDrawable(resource);
                            }
                        });
            }

            if (!TextUtils.isEmpty(imageUrl2)) {
                Glide.with(backView2)
                        .load(imageUrl2)
                        .into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                backView2.setImageDrawable(resource);
                            }
                        });
            }

            if (!TextUtils.isEmpty(imageUrl3)) {
                Glide.with(backView3)
                        .load(imageUrl3)
                        .into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                backView3.setImageDrawable(resource);
                            }
                        });
            }
        }
        return resultView;
    }

    //大图
    protected View buildLargePicView(@NonNull FeedAdData data, AdListener listener, boolean inDialog) {
        // 创建容器
        View resultView = LayoutInflater.from(context).inflate(inDialog ? R.layout.feed_ad_large_pic_dialog : R.layout.feed_ad_large_pic, null);
        // inDialog selects the dialog variant of the layout, so both layouts need these view IDs
        // for the binding to work.
        TextView title = resultView.findViewById(R.id.tv_listitem_ad_title);
        TextView desc = resultView.findViewById(R.id.tv_listitem_ad_desc);
        ImageView backView = resultView.findViewById(R.id.iv_listitem_image);

        bindCommonFields(resultView, title, desc, data, listener);

        String imageUrl = data.getImageUrl();
        if (!TextUtils.isEmpty(imageUrl)) {
            Glide.with(backView)
                    .load(imageUrl)
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            backView.setImageDrawable(resource);
                        }
                    });
        }

        return resultView;
    }

    /**
     * Puts an already built ad view into the ad_container of the dialog layout and returns the
     * outer view; adView must not have a parent yet, or addView throws.
     */
    protected View wrapInInteractionDialog(@NonNull View adView) {
        View resultView = LayoutInflater.from(context).inflate(R.layout.interaction_ad_dialog, null);
        FrameLayout layout = resultView.findViewById(R.id.ad_container);
        layout.addView(adView);
        return resultView;
    }

    /**
     * 视频信息流广告
     */
    protected View buildLargeVideoView(@NonNull FeedAdData data, AdListener listener, boolean inDialog) {
        // Any exception while inflating or binding is logged and turns into a null return, so
        // callers have to handle null.
        try {
            // 创建容器
            View resultView = LayoutInflater.from(context).inflate(inDialog ? R.layout.feed_ad_large_video_dialog : R.layout.feed_ad_large_video, null);
            TextView title = resultView.findViewById(R.id.tv_listitem_ad_title);
            TextView desc = resultView.findViewById(R.id.tv_listitem_ad_desc);
            FrameLayout layout = resultView.findViewById(R.id.iv_listitem_video);
            bindCommonFields(resultView, title, desc, data, listener);

            // The video container is optional in the layout; without it, or when the data's view
            // is missing or already attached elsewhere, the text is still bound and the container
            // keeps its contents.
            if (layout != null) {
                View videoView = data.getView();
                if (videoView != null && videoView.getParent() == null) {
                    // Clears any earlier content so only this data's view is shown.
                    layout.removeAllViews();
                    layout.addView(videoView);
                }
            }
            return resultView;
        } catch (Exception e) {
            Logger2.debug("ZxAdLogger", "getVideoView exception : " + e.toString());
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Binds the shared text first, then hands the extra to bindContent through an unchecked cast,
     * so the extra must already be of the subclass's type.
     */
    protected void bindCommonFields(View resultView, TextView title, TextView desc, FeedAdData data, AdListener listener) {
        title.setText(data.getTitle());
        desc.setText(data.getDescription());
        bindContent(resultView, (T) data.getExtra(), listener);
    }

    /**
     * Subclass hook that receives every built view with the data's extra and the listener; it runs
     * before any image starts loading.
     */
    protected abstract void bindContent(View resultView, T data, AdListener listener);

    /**
     * Drops the context and the wrapper view; context has to be assigned again before any builder
     * is called.
     */
    public void release() {
        context = null;
        rootView = null;
    }
}
