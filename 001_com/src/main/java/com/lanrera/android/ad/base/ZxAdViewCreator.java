/*
 * Builds an Android view for one ad of data type T, choosing a layout by the placement's view
 * type. The constructor turns the raw data into a ZxViewAdData through a subclass hook. Only when
 * customAdType returns false does it also derive the view type from the placement code and store
 * it in the config. getView later reads that type, inflates the matching layout, fills text and
 * the first image, passes the raw data to bindData and caches the result. It also starts an
 * AdViewAttachStateHelper that reports back through onLocalExposed; release stops that helper.
 */
package com.lanrera.android.ad.base;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lanrera.android.ad.base.banner.DislikeDialog;
import com.lanrera.android.ad.base.banner.ZXBannerAdListener;
import com.lanrera.android.ad.base.feed.FeedAdConfig;
import com.lanrera.android.ad.base.feed.ZXFeedAdListener;
import com.lanrera.android.ad.base.util.BlurBitmapTransformation;
import com.lanrera.android.ad.base.util.ImageUtils;
import com.lanrera.android.ad.base.util.RoundTransform;
import com.lanrera.android.ad.base.util.SplashViewUtils;
import com.lanrera.android.ad.base.view.FeedVideoView;
import com.lanrera.android.ad.base.view.WebPImageView;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.ScreenUtils;

import java.util.List;

/**
 * 广告创建者
 */
@Keep
public abstract class ZxAdViewCreator<T> implements AdViewAttachStateHelper.ICustomAdExposedListener {
    /**
     * Cached result of getView after wrapperBaseView; null until a builder returns a view, so
     * repeat getView calls and setTheme reuse the same instance.
     */
    protected View mAdView;
    /**
     * Placement settings read by every builder: context, listener, orientation and the chosen view
     * type. Builders that show the ad-free entrance cast it to FeedAdConfig, so for those view
     * types it must be one.
     */
    protected IAdConfig mAdConfig;
    /**
     * Ad content (title, description, image list, optional SDK view, raw data) produced once in
     * the constructor and handed to whichever builder getView picks.
     */
    private ZxViewAdData mZxViewAdData;
    /**
     * View type captured on the first getView pass; setTheme switches on this copy, so a later
     * change to the config's type does not affect theming.
     */
    private ZxAdViewType mAdViewType;
    /**
     * Created at most once, on the first successful build, around the unwrapped view, with this
     * object registered as its exposure listener.
     */
    private AdViewAttachStateHelper attachStatusHelper;

    /**
     * mAdConfig is assigned first so a convert2ZXFeedAdData override can already read it. Both
     * hooks run inside the superclass constructor, before any subclass field initializers, so
     * overrides should rely only on their arguments and inherited fields.
     */
    public ZxAdViewCreator(IAdConfig adConfig, T adData) {
        mAdConfig = adConfig;
        mZxViewAdData = convert2ZXFeedAdData(adData);
        // With the default customAdType returning true this branch is skipped, and the view type
        // must already be on the config when getView runs; a subclass returns false to have it
        // derived from the placement code here.
        if (!customAdType()) {
            setAdViewType(mAdConfig, adData);
        }
    }

    /**
     * Default true means the placement code does not drive the view type; overriding to false
     * enables setAdViewType in the constructor.
     */
    protected boolean customAdType() {
        return true;
    }

    /**
     * Maps the placement code to a view type and writes it back to adConfig; placements not listed
     * keep AD_VIEW_BIG_PIC. For video material in feed and dialog placements it also sets the
     * event bean's adMaterialType to "video", leaving it untouched otherwise. Example:
     * permanent_free_feed with isVideo false and isHorizontal true yields AD_VIEW_SMALL_PIC; with
     * isHorizontal false, AD_VIEW_BIG_PIC.
     */
    protected void setAdViewType(IAdConfig adConfig, T data) {
        ZxAdViewType type = ZxAdViewType.AD_VIEW_BIG_PIC;
        switch (adConfig.getPositionCode()) {
            case ad_bookshelf_top_banner:
                type = ZxAdViewType.AD_VIEW_BANNER_BIG_TEXT;
                break;
            case permanent_free_feed:
            case permanent_free_feed_page:
            case interstitial:
            case chapter_end_interstitial:
                // isVideo returns false unless a subclass overrides it, so by default these
                // placements take the picture branch.
                if (isVideo(data)) {
                    type = ZxAdViewType.AD_VIEW_VIDEO_FEED;
                    adConfig.getEventBean().adMaterialType = "video";
                } else {
                    //信息流样式有横屏跟竖屏之分
                    type = adConfig.isHorizontal() ?
                            ZxAdViewType.AD_VIEW_SMALL_PIC : ZxAdViewType.AD_VIEW_BIG_PIC;
                }
                break;
            // Task, reward and float-dialog placements use the dialog layouts: the video dialog
            // when the material is video, otherwise the picture dialog.
            case ad_task:
            case ad_task_reward:
            case ad_float_dialog:
                if (isVideo(data)) {
                    type = ZxAdViewType.AD_VIEW_VIDEO;
                    adConfig.getEventBean().adMaterialType = "video";
                } else {
                    type = ZxAdViewType.AD_VIEW_FEED_DIALOG;
                }
                break;
            // In-chapter and in-page insertion placements pick the 16:9 insertion layouts; unlike
            // the branches above, they leave adMaterialType as it was even for video.
            case insertion_chapter_local:
            case insertion_chapter_online:
            case insertion_page_local:
            case insertion_page_online:
                type = isVideo(data) ?
                        ZxAdViewType.AD_VIEW_FEED_VIDEO : ZxAdViewType.AD_VIEW_FEED_PIC;
                break;
            case choiceness_banner:
                type = ZxAdViewType.AD_VIEW_FEED_BANNER_CHOICENESS;
                break;
            case choiceness_entry:
                type = ZxAdViewType.AD_VIEW_FEED_ENTRY_CHOICENESS;
                break;
            default:
                break;
        }
        // Runs even when no case matched, so after this call the config holds a type,
        // AD_VIEW_BIG_PIC at minimum.
        adConfig.setAdViewType(type);
    }

    /**
     * 是否视频广告
     */
    public boolean isVideo(T data) {
        // Default treats every ad as non-video; a subclass that can detect video material
        // overrides this so setAdViewType routes to the video layouts.
        return false;
    }

    //检查广告标识角标
    public boolean needAdCorner() {
        //默认显示
        return true;
    }

    /**
     * Subclass hook that turns the raw SDK data into ZxViewAdData, called once from the
     * constructor. Builders call its getters without null checks, so it must return a non-null
     * object.
     */
    protected abstract ZxViewAdData convert2ZXFeedAdData(T adData);

    /**
     * Builds the view on the first call and returns the cached mAdView afterwards. The switch
     * calls one builder per type; getView then applies the ad-corner rule, starts the attach-state
     * helper on the raw view and stores what wrapperBaseView returns. A type without a case leaves
     * view null, so mAdView stays null and every later call runs the switch again.
     */
    @NonNull
    public final View getView() {
        if (mAdView == null) {

            // Read here rather than in the constructor, so a type set on the config after
            // construction is still used on the first build.
            mAdViewType = mAdConfig.getAdViewType();
            Logger.d("ZxAdLogger", "ZxAdViewCreator getView view Type : " + mAdViewType);
            View view = null;

            // Every builder receives the same three values; mAdConfig.getListener() is passed as
            // is, and several builders cast it to a narrower listener type.
            switch (mAdViewType) {
                case AD_VIEW_BIG_PIC:
                    view = getLargeAdView(mZxViewAdData, mAdConfig.getListener(), mAdConfig.getContext());
                    break;
                case AD_VIEW_SMALL_PIC:
                    view = getSmallAdView(mZxViewAdData, mAdConfig.getListener(), mAdConfig.getContext());
                    break;
                case AD_VIEW_BANNER_SMALL:
                    view = getBannerAdView(mZxViewAdData, mAdConfig.getListener(), mAdConfig.getContext());
                    break;
                case AD_VIEW_BANNER_BIG:
                    view = getBigBannerAdView(mZxViewAdData, mAdConfig.getListener(), mAdConfig.getContext());
                    break;
                case AD_VIEW_FLOAT_WIDGET:
                    view = getFloatWidgetView(mZxViewAdData, mAdConfig.getListener(), mAdConfig.getContext());
                    break;
                case AD_VIEW_VIDEO:
                    view = getVideoView(mZxViewAdData, mAdConfig.getListener(), mAdConfig.getContext());
                    break;
                case AD_VIEW_VIDEO_FEED:
                    view = getVideoFeedView(mZxViewAdData, mAdConfig.getListener(), mAdConfig.getContext());
                    break;
                case AD_VIEW_FULLSCREEN_VIDEO_FEED:
                    view = getFullScreenVideoFeedView(mZxViewAdData, mAdConfig.getListener(), mAdConfig.getContext());
                    break;
                case AD_VIEW_FEED_DIALOG:
                    view = getFeedDialogView(mZxViewAdData, mAdConfig.getListener(), mAdConfig.getContext());
                    break;
                case AD_VIEW_SPLASH:
                    view = getSplashView(mZxViewAdData, mAdConfig.getListener(), mAdConfig.getContext());
                    break;
                case AD_VIEW_SPLASH_ZX:
                    view = getSplashViewZX(mZxViewAdData, mAdConfig.getListener(), mAdConfig.getContext());
                    break;
                case AD_VIEW_SPLASH_FLOAT_DIALOG:
                    view = getSplashDialogView(mZxViewAdData, mAdConfig.getListener(), mAdConfig.getContext());
                    break;
                case AD_VIEW_SPLASH_FLOAT_DIALOG_ZX:
                    view = getSplashDialogViewZX(mZxViewAdData, mAdConfig.getListener(), mAdConfig.getContext());
                    break;
                case AD_VIEW_INTERACTION:
                    view = getInteractionView(mZxViewAdData, mAdConfig.getListener(), mAdConfig.getContext());
                    break;
                case AD_VIEW_BANNER_SMALL_CSJ:
                    view = getCSJBannerAdView(mZxViewAdData, mAdConfig.getListener(), mAdConfig.getContext());
                    break;
                case AD_VIEW_BIG_PIC_ZX:
                    view = getLargeAdViewZX(mZxViewAdData, mAdConfig.getListener(), mAdConfig.getContext());
                    break;
                case AD_VIEW_BIG_PIC_VERTICAL:
                    view = getLargeAdVerticalZxView(mZxViewAdData, mAdConfig.getListener(), mAdConfig.getContext());
                    break;
                case AD_VIEW_SMALL_PIC_ZX:
                    view = getSmallAdViewZX(mZxViewAdData, mAdConfig.getListener(), mAdConfig.getContext());
                    break;
                case AD_VIEW_BANNER_SMALL_ZX:
                    view = getBannerSmallZXView(mZxViewAdData, mAdConfig.getListener(), mAdConfig.getContext());
                    break;
                case AD_VIEW_FLOAT_DIALOG_ZX:
                    view = getFloatDialogZXView(mZxViewAdData, mAdConfig.getListener(), mAdConfig.getContext());
                    break;
                case AD_VIEW_BANNER_BIG_TEXT:
                    view = getBigBannerTextAdView(mZxViewAdData, mAdConfig.getListener(), mAdConfig.getContext());
                    break;
                case AD_VIEW_FEED_PIC:
                    view = getCharterFeedPicView(mZxViewAdData, mAdConfig.getListener(), mAdConfig.getContext());
                    break;
                case AD_VIEW_FEED_VIDEO:
                    view = getCharterFeedVideoView(mZxViewAdData, mAdConfig.getListener(), mAdConfig.getContext());
                    break;
                case AD_VIEW_FEED_BANNER_CHOICENESS:
                    view = getBannerChoicenessView(mZxViewAdData, mAdConfig.getListener(), mAdConfig.getContext());
                    break;
                case AD_VIEW_FEED_ENTRY_CHOICENESS:
                    view = getEntryChoicenessView(mZxViewAdData, mAdConfig.getListener(), mAdConfig.getContext());
                    break;
                default:
                    break;
            }
            // When no builder matched, there is nothing to decorate, cache or watch.
            if (view != null) {
                //给广告添加广告标识角标
                View tvAd = view.findViewById(R.id.tv_ad);
                if (tvAd != null) {
                    tvAd.setVisibility(needAdCorner() ? View.VISIBLE : View.GONE);
                }
                // The guard keeps a single helper. It watches the unwrapped view, while callers
                // receive whatever wrapperBaseView returns.
                if (attachStatusHelper == null) {
                    attachStatusHelper = new AdViewAttachStateHelper(view, mAdConfig.getListener());
                    attachStatusHelper.setExposedListener(this);
                    attachStatusHelper.listen();
                }
                // wrapperBaseView returns the view unchanged by default; if a subclass returns a
                // container around it, that container is what getView returns and what setTheme
                // searches.
                mAdView = wrapperBaseView(view, mZxViewAdData, mAdConfig.getListener(), mAdConfig.getContext());
            }
        }
        return mAdView;
    }

    /**
     * Entry tile for the choiceness placement that shows only the first image, with a
     * RoundTransform(4.0F), and the title. It neither calls bindData nor marks containers, so
     * listener goes unused and getAdContainer returns null for this view.
     */
    private View getEntryChoicenessView(ZxViewAdData zxViewAdData, AdListener listener, Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.zx_feed_entry_choiceness, null);
        ImageView imageView = view.findViewById(R.id.image);
        List<String> imagelist = zxViewAdData.getImageList();
        RequestOptions glideOptions = new RequestOptions().b(new RoundTransform(4.0F));
        // A null or empty image list leaves the ImageView as inflated; only index 0 is ever used.
        if (imagelist != null && imagelist.size() > 0) {
            loadImage(imageView, glideOptions, imagelist.get(0));
        }
        TextView textView = view.findViewById(R.id.text);
        textView.setText(zxViewAdData.getTitle());
        return view;
    }

    /**
     * Banner variant of the choiceness tile: image only, no title, no bindData and no marked
     * containers.
     */
    private View getBannerChoicenessView(ZxViewAdData zxViewAdData, AdListener listener, Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.zx_feed_banner_choiceness, null);
        ImageView imageView = view.findViewById(R.id.image);
        List<String> imagelist = zxViewAdData.getImageList();
        RequestOptions glideOptions = new RequestOptions().b(new RoundTransform(4.0F));
        if (imagelist != null && imagelist.size() > 0) {
            loadImage(imageView, glideOptions, imagelist.get(0));
        }
        return view;
    }

    /**
     * Exposure callback from AdViewAttachStateHelper, registered in getView; empty here, so
     * subclasses override it to react to the helper's report.
     */
    @Override
    public void onLocalExposed() {

    }

    /**
     * Splash dialog built from ad data by bindData. In landscape only, it resizes R.id.iv_splash
     * and moves the skip view using the horizontal dimension resources; portrait keeps the
     * layout's sizes. Unlike getSplashDialogView it marks no container, so getAdContainer returns
     * null on this view.
     */
    protected View getSplashDialogViewZX(ZxViewAdData zxViewAdData, AdListener listener, Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.zx_splash_ad_view_dialog_zx, null);
        if (mAdConfig.isHorizontal()) {
            Resources res = context.getResources();
            // getDimensionPixelOffset converts each dimension to whole pixels by truncating the
            // fraction.
            int width = res.getDimensionPixelOffset(R.dimen.zx_ad_base_splash_dialog_width_horizontal);
            int height = res.getDimensionPixelOffset(R.dimen.zx_ad_base_splash_dialog_height_horizontal);
            SplashViewUtils.setSize(view.findViewById(R.id.iv_splash), width, height);

            int marginTop = res.getDimensionPixelOffset(R.dimen.zx_ad_base_splash_dialog_skip_view_margin_top_horizontal);
            int marginRight = res.getDimensionPixelOffset(R.dimen.zx_ad_base_splash_dialog_skip_view_margin_end_horizontal);
            SplashViewUtils.setTopEndMargin(view.findViewById(R.id.skip_view), marginTop, marginRight);
        }
        // Unchecked cast: with erasure nothing is checked at this point, so an origin object of
        // the wrong type only fails where a bindData override uses it as its concrete type.
        bindData(view, (T) zxViewAdData.getOriginData(), listener);
        return view;
    }

    /**
     * In-page picture insertion. It sizes the image frame to the screen width minus 40dp at 16:9,
     * sets title and description, and marks the ad container before bindData so the override can
     * already find it. The first image is then loaded through the WebP loader or Glide.
     */
    protected View getCharterFeedPicView(ZxViewAdData zxViewAdData, AdListener listener, Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.zx_feed_ad_insert_page_pic, null);
        WebPImageView imageView = view.findViewById(R.id.iv_listitem_image);
        TextView tvTitle = view.findViewById(R.id.tv_listitem_ad_title);
        TextView tvDesc = view.findViewById(R.id.tv_listitem_ad_desc);
        View flVideoImage = view.findViewById(R.id.fl_listitem_image);
        // Leaves 40dp of horizontal space in total. Example: at density 3 on a 1080px-wide screen
        // dp2px gives 120, so the width is 960px.
        int screenWidth = ScreenUtils.getScreenWidth(context) - ScreenUtils.dp2px(context, 40.0F);
        // Integer division happens before the multiply: 960/16 = 60, times 9 = 540. For a 1000px
        // width, 1000/16 = 62 and 62*9 = 558, slightly below the exact 562.5.
        int imageHeight = screenWidth / 16 * 9;
        // The cast requires fl_listitem_image to sit in a RelativeLayout in this layout; any other
        // parent type throws ClassCastException here.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) flVideoImage.getLayoutParams();
        layoutParams.width = screenWidth;
        layoutParams.height = imageHeight;
        flVideoImage.setLayoutParams(layoutParams);
        markAdContainer(view, view.findViewById(R.id.rl_ad_container));
        tvTitle.setText(zxViewAdData.getTitle());
        tvDesc.setText(zxViewAdData.getDesc());
        bindData(view, (T) zxViewAdData.getOriginData(), listener);
        List<String> imageList = zxViewAdData.getImageList();
        // Only the first image is shown; a null or empty list becomes "", which skips loading
        // entirely.
        String url = imageList == null || imageList.isEmpty() ? "" : imageList.get(0);
        if (!TextUtils.isEmpty(url)) {
            // URLs accepted by ImageUtils.supportWebP go to the WebP loader; all others go through
            // Glide with default options, so this view gets no rounding on either path.
            if (ImageUtils.supportWebP(url)) {
                ImageUtils.loadWebp(imageView, url);
            } else {
                loadImage(imageView, new RequestOptions(), url);
            }
        }
        return view;
    }

    /**
     * Video insertion page. It applies the same 16:9 sizing to the FeedVideoView itself and marks
     * both the ad container and the video container. The first image is loaded twice, rounded in
     * front and blurred behind. The SDK player view, when present and free, is added to the video
     * container after bindData.
     */
    protected View getCharterFeedVideoView(ZxViewAdData zxViewAdData, AdListener listener, Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.zx_feed_ad_insert_page_video, null);
        FeedVideoView videoView = view.findViewById(R.id.iv_listitem_video);
        TextView tvTitle = view.findViewById(R.id.tv_listitem_ad_title);
        TextView tvDesc = view.findViewById(R.id.tv_listitem_ad_desc);
        int screenWidth = ScreenUtils.getScreenWidth(context) - ScreenUtils.dp2px(context, 40.0F);
        int imageHeight = screenWidth / 16 * 9;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        layoutParams.width = screenWidth;
        layoutParams.height = imageHeight;
        videoView.setLayoutParams(layoutParams);
        tvTitle.setText(zxViewAdData.getTitle());
        tvDesc.setText(zxViewAdData.getDesc());
        markAdContainer(view, view.findViewById(R.id.rl_ad_container));
        markMediaContainer(view, videoView.getVideoContainer());
        ImageView imageView = videoView.getImageView();
        ImageView imageViewBack = videoView.getImageViewBack();

        List<String> imageList = zxViewAdData.getImageList();
        String url = imageList == null || imageList.isEmpty() ? "" : imageList.get(0);
        if (!TextUtils.isEmpty(url)) {
            // Two separate Glide requests on the same URL, one with RoundTransform(4.0F) for the
            // cover and one with BlurBitmapTransformation(90) for the backdrop.
            loadImage(imageView, new RequestOptions().b(new RoundTransform(4.0F)), url);
            //显示模糊背景
            loadImage(imageViewBack, new RequestOptions().b(new BlurBitmapTransformation(90)), url);
        }
        bindData(view, (T) zxViewAdData.getOriginData(), listener);

        // getAdView is cast to View and added only when it has no parent, because addView on a
        // view that already has a parent throws IllegalStateException. A player attached elsewhere
        // stays there, and this container gets no player.
        View videoPlayer = (View) zxViewAdData.getAdView();
        if (videoPlayer != null && videoPlayer.getParent() == null) {
            videoView.getVideoContainer().addView(videoPlayer);
        }
        return view;
    }

    //构建开屏弹窗视图
    protected View getSplashDialogView(ZxViewAdData zxViewAdData, AdListener listener, Context context) {
        // Splash dialog around an SDK-rendered ad. In landscape the whole ad_container takes the
        // horizontal width and height, and the skip view gets the horizontal margins. Nothing is
        // added to the container here; it is marked so callers can find it through getAdContainer.
        View view = LayoutInflater.from(context).inflate(R.layout.zx_splash_ad_view_dialog, null);
        FrameLayout adContainer = view.findViewById(R.id.ad_container);
        if (mAdConfig.isHorizontal()) {
            Resources res = context.getResources();
            int width = res.getDimensionPixelOffset(R.dimen.zx_ad_base_splash_dialog_width_horizontal);
            int height = res.getDimensionPixelOffset(R.dimen.zx_ad_base_splash_dialog_height_horizontal);
            SplashViewUtils.setSize(adContainer, width, height);

            int marginTop = res.getDimensionPixelOffset(R.dimen.zx_ad_base_splash_dialog_skip_view_margin_top_horizontal);
            int marginRight = res.getDimensionPixelOffset(R.dimen.zx_ad_base_splash_dialog_skip_view_margin_end_horizontal);
            SplashViewUtils.setTopEndMargin(view.findViewById(R.id.skip_view), marginTop, marginRight);
        }

        markAdContainer(view, adContainer);
        bindData(view, (T) zxViewAdData.getOriginData(), listener);
        return view;
    }

    /**
     * Full splash: adds the SDK view to ad_container when getAdView returns one. The container is
     * marked and bindData runs in either case, so with no SDK view the marked container is simply
     * empty.
     */
    protected View getSplashView(ZxViewAdData zxViewAdData, AdListener listener, Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.zx_splash_ad_view, null);
        FrameLayout adContainer = view.findViewById(R.id.ad_container);
        if (zxViewAdData.getAdView() != null) {
            adContainer.addView((View) zxViewAdData.getAdView());
        }
        markAdContainer(view, adContainer);
        bindData(view, (T) zxViewAdData.getOriginData(), listener);
        return view;
    }

    /**
     * Splash built from ad data: inflation plus bindData only, with all content left to the
     * override.
     */
    protected View getSplashViewZX(@NonNull ZxViewAdData zxViewAdData, AdListener listener, Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.zx_splash_ad_view_zx, null);
        bindData(view, (T) zxViewAdData.getOriginData(), listener);
        return view;
    }

    /**
     * Float dialog built from ad data. bindData runs before the image load, and the first image
     * goes to the WebP loader or to Glide with rounding; an empty list loads nothing.
     */
    protected View getFloatDialogZXView(@NonNull ZxViewAdData zxViewAdData, AdListener listener, Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.zx_ad_float_dialog_zx, null);
        bindData(view, (T) zxViewAdData.getOriginData(), listener);
        WebPImageView imageView = view.findViewById(R.id.iv_listitem_image);
        List<String> imageList = zxViewAdData.getImageList();
        String url = imageList == null || imageList.isEmpty() ? "" : imageList.get(0);
        if (!TextUtils.isEmpty(url)) {
            if (ImageUtils.supportWebP(url)) {
                ImageUtils.loadWebp(imageView, url);
            } else {
                loadImage(imageView, new RequestOptions().b(new RoundTransform(4.0F)), url);
            }

        }
        return view;
    }

    /**
     * Small banner built from ad data. The close button opens showDislikeDialog, which only shows
     * a dialog when the listener is a ZXBannerAdListener.
     */
    protected View getBannerSmallZXView(@NonNull ZxViewAdData zxViewAdData, AdListener listener, Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.zx_banner_ad_pic_zx, null);

        bindData(view, (T) zxViewAdData.getOriginData(), listener);
        // The lambda captures this call's listener and context, so the dialog uses the config's
        // values from build time.
        view.findViewById(R.id.btn_close).setOnClickListener(v -> showDislikeDialog(listener, context));

        WebPImageView imageView = view.findViewById(R.id.iv_listitem_image);
        List<String> imageList = zxViewAdData.getImageList();
        String url = imageList == null || imageList.isEmpty() ? "" : imageList.get(0);
        if (!TextUtils.isEmpty(url)) {
            if (ImageUtils.supportWebP(url)) {
                ImageUtils.loadWebp(imageView, url);
            } else {
                loadImage(imageView, new RequestOptions().b(new RoundTransform(4.0F)), url);
            }
        }
        return view;
    }

    /**
     * Small-picture feed item built from ad data, with the ad-free entrance. mAdConfig must be a
     * FeedAdConfig and listener a ZXFeedAdListener, or the casts throw ClassCastException. The
     * image goes to Glide even for WebP URLs; loadImage itself returns early on an empty URL.
     */
    protected View getSmallAdViewZX(@NonNull ZxViewAdData zxViewAdData, AdListener listener, Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.zx_feed_ad_small_pic_zx, null);
        bindData(view, (T) zxViewAdData.getOriginData(), listener);
        ImageView imageView = view.findViewById(R.id.iv_listitem_image);
        //显示关闭广告入口
        TextView adFreeEntrance = view.findViewById(R.id.ad_free_entrance);
        FeedAdConfig feedAdConfig = (FeedAdConfig) mAdConfig;
        String adFreeTip = feedAdConfig.getAdFreeTip();
        // An empty tip keeps the text from the layout; only a non-empty tip replaces it.
        if (!TextUtils.isEmpty(adFreeTip)) {
            adFreeEntrance.setText(adFreeTip);
        }
        adFreeEntrance.setVisibility(feedAdConfig.isShowAdFreeBtn() ? View.VISIBLE : View.GONE);
        ZXFeedAdListener feedAdListener = (ZXFeedAdListener) listener;
        adFreeEntrance.setVisibility(feedAdConfig.isShowAdFreeBtn() ? View.VISIBLE : View.GONE);
        adFreeEntrance.setOnClickListener((View v) -> {
            feedAdListener.onAdFreeClicked();
        });
        List<String> imageList = zxViewAdData.getImageList();
        String url = imageList == null || imageList.isEmpty() ? "" : imageList.get(0);
        loadImage(imageView, new RequestOptions().b(new RoundTransform(4.0F)), url);
        return view;
    }

    /**
     * Large-picture counterpart of getSmallAdViewZX: same ad-free entrance rules, but the image
     * uses the WebP loader when ImageUtils.supportWebP accepts the URL.
     */
    protected View getLargeAdViewZX(@NonNull ZxViewAdData zxViewAdData, AdListener listener, Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.zx_feed_ad_large_pic_zx, null);
        bindData(view, (T) zxViewAdData.getOriginData(), listener);
        WebPImageView imageView = view.findViewById(R.id.iv_listitem_image);

        //显示关闭广告入口
        TextView adFreeEntrance = view.findViewById(R.id.ad_free_entrance);
        FeedAdConfig feedAdConfig = (FeedAdConfig) mAdConfig;
        String adFreeTip = feedAdConfig.getAdFreeTip();
        if (!TextUtils.isEmpty(adFreeTip)) {
            adFreeEntrance.setText(adFreeTip);
        }
        adFreeEntrance.setVisibility(feedAdConfig.isShowAdFreeBtn() ? View.VISIBLE : View.GONE);

        ZXFeedAdListener feedAdListener = (ZXFeedAdListener) listener;
        adFreeEntrance.setVisibility(feedAdConfig.isShowAdFreeBtn() ? View.VISIBLE : View.GONE);
        adFreeEntrance.setOnClickListener((View v) -> {
            feedAdListener.onAdFreeClicked();
        });

        List<String> imageList = zxViewAdData.getImageList();
        String url = imageList == null || imageList.isEmpty() ? "" : imageList.get(0);
        if (!TextUtils.isEmpty(url)) {
            if (ImageUtils.supportWebP(url)) {
                ImageUtils.loadWebp(imageView, url);
            } else {
                loadImage(imageView, new RequestOptions().b(new RoundTransform(4.0F)), url);
            }
        }
        return view;
    }


    /**
     * Small-picture feed item for SDK ads. It sets title and description, then the ad-free
     * entrance (needing FeedAdConfig and ZXFeedAdListener), then calls bindData, then loads the
     * rounded first image with Glide. No container is marked.
     */
    protected View getSmallAdView(@NonNull ZxViewAdData zxViewAdData, AdListener listener, Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.zx_feed_ad_small_pic_all, null);
        TextView tvTitle = view.findViewById(R.id.tv_listitem_ad_title);
        TextView tvDesc = view.findViewById(R.id.tv_listitem_ad_desc);
        tvTitle.setText(zxViewAdData.getTitle());
        tvDesc.setText(zxViewAdData.getDesc());

        FeedAdConfig feedAdConfig = (FeedAdConfig) mAdConfig;
        TextView adFreeEntrance = view.findViewById(R.id.ad_free_entrance);
        String adFreeTip = feedAdConfig.getAdFreeTip();
        if (!TextUtils.isEmpty(adFreeTip)) {
            adFreeEntrance.setText(adFreeTip);
        }
        // Visibility depends only on isShowAdFreeBtn. The click handler is attached either way,
        // but a GONE view receives no clicks.
        adFreeEntrance.setVisibility(feedAdConfig.isShowAdFreeBtn() ? View.VISIBLE : View.GONE);
        ZXFeedAdListener feedAdListener = (ZXFeedAdListener) listener;
        adFreeEntrance.setOnClickListener((View v) -> {
            feedAdListener.onAdFreeClicked();
        });

        bindData(view, (T) zxViewAdData.getOriginData(), listener);
        ImageView imageView = view.findViewById(R.id.iv_listitem_image);
        List<String> imageList = zxViewAdData.getImageList();
        String url = imageList == null || imageList.isEmpty() ? "" : imageList.get(0);
        loadImage(imageView, new RequestOptions().b(new RoundTransform(4.0F)), url);
        return view;
    }

    /**
     * Video dialog: marks the FrameLayout as the media container before bindData and then, if the
     * SDK player is free, makes it the frame's only child.
     */
    protected View getVideoView(@NonNull ZxViewAdData zxViewAdData, AdListener listener, Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.zx_feed_ad_large_video_dialog, null);
        TextView tvTitle = view.findViewById(R.id.tv_listitem_ad_title);
        TextView tvDesc = view.findViewById(R.id.tv_listitem_ad_desc);
        tvTitle.setText(zxViewAdData.getTitle());
        tvDesc.setText(zxViewAdData.getDesc());
        FrameLayout flVideo = view.findViewById(R.id.iv_listitem_video);
        markMediaContainer(view, flVideo);
        bindData(view, (T) zxViewAdData.getOriginData(), listener);
        // Tolerates a layout without R.id.iv_listitem_video; in that case markMediaContainer above
        // stored null, so getMediaContainer returns null as well.
        if (flVideo != null) {
            View videoPlayer = (View) zxViewAdData.getAdView();
            if (videoPlayer != null && videoPlayer.getParent() == null) {
                // Clears whatever the layout put in the frame, and only when the player can
                // actually be attached.
                flVideo.removeAllViews();
                flVideo.addView(videoPlayer);
            }
        }
        return view;
    }

    /**
     * Full-screen video feed item. It hides the bottom bar when title and description are both
     * empty, and marks the ad and media containers. It then sets up the ad-free entrance, requests
     * rounded and blurred covers, calls bindData and finally attaches the player.
     */
    protected View getFullScreenVideoFeedView(@NonNull ZxViewAdData zxViewAdData, AdListener listener, Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.zx_feed_ad_fullscreen_video, null);
        TextView tvTitle = view.findViewById(R.id.tv_listitem_ad_title);
        TextView tvDesc = view.findViewById(R.id.tv_listitem_ad_desc);

        RelativeLayout rlBottom = view.findViewById(R.id.rl_bottom);
        // Both texts must be empty to hide rl_bottom; if either has text, both are set, and an
        // empty one shows blank.
        if (TextUtils.isEmpty(zxViewAdData.getTitle())
                && TextUtils.isEmpty(zxViewAdData.getDesc())) {
            rlBottom.setVisibility(View.GONE);
        } else {
            tvTitle.setText(zxViewAdData.getTitle());
            tvDesc.setText(zxViewAdData.getDesc());
        }
        FeedVideoView feedVideoView = view.findViewById(R.id.feed_video_view);
        FrameLayout videoContainer = feedVideoView.getVideoContainer();
        markAdContainer(view, view.findViewById(R.id.rl_ad_container));
        markMediaContainer(view, videoContainer);
        FeedAdConfig feedAdConfig = (FeedAdConfig) mAdConfig;
        TextView adFreeEntrance = view.findViewById(R.id.ad_free_entrance);
        String adFreeTip = feedAdConfig.getAdFreeTip();
        if (!TextUtils.isEmpty(adFreeTip)) {
            adFreeEntrance.setText(adFreeTip);
        }
        adFreeEntrance.setVisibility(feedAdConfig.isShowAdFreeBtn() ? View.VISIBLE : View.GONE);
        ZXFeedAdListener feedAdListener = (ZXFeedAdListener) listener;
        adFreeEntrance.setOnClickListener((View v) -> {
            feedAdListener.onAdFreeClicked();
        });
        ImageView imageView = feedVideoView.getImageView();
        ImageView imageViewBack = feedVideoView.getImageViewBack();

        List<String> imageList = zxViewAdData.getImageList();
        String url = imageList == null || imageList.isEmpty() ? "" : imageList.get(0);
        if (!TextUtils.isEmpty(url)) {
            loadImage(imageView, new RequestOptions().b(new RoundTransform(4.0F)), url);
            //显示模糊背景
            loadImage(imageViewBack, new RequestOptions().b(new BlurBitmapTransformation(90)), url);
        }

        // bindData runs after the cover requests and before the SDK player is added, so at this
        // point the video container does not yet hold the player.
        bindData(view, (T) zxViewAdData.getOriginData(), listener);

        View videoPlayer = (View) zxViewAdData.getAdView();
        if (videoPlayer != null && videoPlayer.getParent() == null) {
            feedVideoView.getVideoContainer().addView(videoPlayer);
        }
        return view;
    }

    /**
     * Large video feed item. Unlike the full-screen variant it always sets title and description,
     * and it applies the player's width/height ratio to the FeedVideoView before attaching the
     * player.
     */
    protected View getVideoFeedView(@NonNull ZxViewAdData zxViewAdData, AdListener listener, Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.zx_feed_ad_large_video, null);
        TextView tvTitle = view.findViewById(R.id.tv_listitem_ad_title);
        TextView tvDesc = view.findViewById(R.id.tv_listitem_ad_desc);
        tvTitle.setText(zxViewAdData.getTitle());
        tvDesc.setText(zxViewAdData.getDesc());
        FeedVideoView feedVideoView = view.findViewById(R.id.iv_listitem_video);
        markAdContainer(view, view.findViewById(R.id.rl_ad_container));
        markMediaContainer(view, feedVideoView.getVideoContainer());
        FeedAdConfig feedAdConfig = (FeedAdConfig) mAdConfig;
        TextView adFreeEntrance = view.findViewById(R.id.ad_free_entrance);
        String adFreeTip = feedAdConfig.getAdFreeTip();
        if (!TextUtils.isEmpty(adFreeTip)) {
            adFreeEntrance.setText(adFreeTip);
        }
        adFreeEntrance.setVisibility(feedAdConfig.isShowAdFreeBtn() ? View.VISIBLE : View.GONE);
        ZXFeedAdListener feedAdListener = (ZXFeedAdListener) listener;
        adFreeEntrance.setOnClickListener((View v) -> {
            feedAdListener.onAdFreeClicked();
        });
        ImageView imageView = feedVideoView.getImageView();
        ImageView imageViewBack = feedVideoView.getImageViewBack();

        List<String> imageList = zxViewAdData.getImageList();
        String url = imageList == null || imageList.isEmpty() ? "" : imageList.get(0);
        if (!TextUtils.isEmpty(url)) {
            loadImage(imageView, new RequestOptions().b(new RoundTransform(4.0F)), url);
            //显示模糊背景
            loadImage(imageViewBack, new RequestOptions().b(new BlurBitmapTransformation(90)), url);
        }

        bindData(view, (T) zxViewAdData.getOriginData(), listener);

        View videoPlayer = (View) zxViewAdData.getAdView();
        if (videoPlayer != null && videoPlayer.getParent() == null) {
            // The ratio is set only when the player is actually added; if the player already has a
            // parent, the FeedVideoView keeps its existing ratio.
            feedVideoView.setVideoViewWidthHeightRatio(zxViewAdData.getVideoViewWidthHeightRatio());
            feedVideoView.getVideoContainer().addView(videoPlayer);
        }
        return view;
    }

    /**
     * Interaction dialog: the SDK view from getAdView goes into ad_container, then bindData runs;
     * no container is marked for getAdContainer.
     */
    protected View getInteractionView(ZxViewAdData zxViewAdData, AdListener listener, Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.zx_interaction_ad_dialog, null);
        FrameLayout adContainer = view.findViewById(R.id.ad_container);
        adContainer.addView((View) zxViewAdData.getAdView());
        bindData(view, (T) zxViewAdData.getOriginData(), listener);
        return view;
    }

    /**
     * Small banner styled for SDK ads: title, description, action-button text, a close button
     * wired to the dislike dialog, then the rounded first image via Glide.
     */
    protected View getCSJBannerAdView(@NonNull ZxViewAdData zxViewAdData, AdListener listener, Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.zx_banner_ad_csj, null);
        TextView tvTitle = view.findViewById(R.id.tv_listitem_ad_title);
        TextView tvDesc = view.findViewById(R.id.tv_listitem_ad_desc);
        tvTitle.setText(zxViewAdData.getTitle());
        tvDesc.setText(zxViewAdData.getDesc());
        ImageView imageView = view.findViewById(R.id.iv_listitem_image);
        // Set before bindData, so an override that also sets a click listener on btn_close
        // replaces this one.
        view.findViewById(R.id.btn_close).setOnClickListener(v -> showDislikeDialog(listener, context));
        bindData(view, (T) zxViewAdData.getOriginData(), listener);
        TextView actionBtn = view.findViewById(R.id.tv_action);
        actionBtn.setText(zxViewAdData.getButtonText());
        List<String> imageList = zxViewAdData.getImageList();
        String url = imageList == null || imageList.isEmpty() ? "" : imageList.get(0);
        loadImage(imageView, new RequestOptions().b(new RoundTransform(4.0F)), url);
        return view;
    }

    /**
     * Floating widget showing only an image. bindData runs first, then the first image goes to the
     * WebP loader or to Glide with rounding.
     */
    protected View getFloatWidgetView(@NonNull ZxViewAdData zxViewAdData, AdListener listener, Context context) {

        View view = LayoutInflater.from(context).inflate(R.layout.zx_ad_pic_float_widget, null);
        WebPImageView imageView = view.findViewById(R.id.iv_listitem_image);

        bindData(view, (T) zxViewAdData.getOriginData(), listener);
        List<String> imageList = zxViewAdData.getImageList();
        String url = imageList == null || imageList.isEmpty() ? "" : imageList.get(0);
        if (!TextUtils.isEmpty(url)) {
            if (ImageUtils.supportWebP(url)) {
                ImageUtils.loadWebp(imageView, url);
            } else {
                loadImage(imageView, new RequestOptions().b(new RoundTransform(4.0F)), url);
            }

        }
        return view;
    }

    /**
     * Big image banner, using the same image rule as the float widget with its own layout.
     */
    protected View getBigBannerAdView(@NonNull ZxViewAdData zxViewAdData, AdListener listener, Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.zx_banner_ad_pic_big, null);
        WebPImageView imageView = view.findViewById(R.id.iv_listitem_image);
        bindData(view, (T) zxViewAdData.getOriginData(), listener);
        List<String> imageList = zxViewAdData.getImageList();
        String url = imageList == null || imageList.isEmpty() ? "" : imageList.get(0);
        if (!TextUtils.isEmpty(url)) {
            if (ImageUtils.supportWebP(url)) {
                ImageUtils.loadWebp(imageView, url);
            } else {
                loadImage(imageView, new RequestOptions().b(new RoundTransform(4.0F)), url);
            }

        }
        return view;
    }

    /**
     * Vertical large-picture feed item. The download button is shown only when the button text is
     * non-empty; otherwise it keeps the visibility from the layout. The ad-free entrance needs
     * FeedAdConfig and ZXFeedAdListener like the other feed builders.
     */
    protected View getLargeAdVerticalZxView(@NonNull ZxViewAdData zxViewAdData, AdListener listener, Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.zx_feed_ad_large_pic_vertical_zx, null);
        TextView tvTitle = view.findViewById(R.id.tv_listitem_ad_title);
        TextView tvDesc = view.findViewById(R.id.tv_listitem_ad_desc);
        TextView tvDownload = view.findViewById(R.id.tv_download);
        WebPImageView imageView = view.findViewById(R.id.iv_listitem_image);
        tvTitle.setText(zxViewAdData.getTitle());
        tvDesc.setText(zxViewAdData.getDesc());

        //显示关闭广告入口
        FeedAdConfig feedAdConfig = (FeedAdConfig) mAdConfig;
        TextView adFreeEntrance = view.findViewById(R.id.ad_free_entrance);
        String adFreeTip = feedAdConfig.getAdFreeTip();
        if (!TextUtils.isEmpty(adFreeTip)) {
            adFreeEntrance.setText(adFreeTip);
        }
        adFreeEntrance.setVisibility(feedAdConfig.isShowAdFreeBtn() ? View.VISIBLE : View.GONE);
        ZXFeedAdListener feedAdListener = (ZXFeedAdListener) listener;
        adFreeEntrance.setOnClickListener((View v) -> {
            feedAdListener.onAdFreeClicked();
        });

        String buttonText = zxViewAdData.getButtonText();
        if (!TextUtils.isEmpty(buttonText)) {
            tvDownload.setText(buttonText);
            tvDownload.setVisibility(View.VISIBLE);
        }

        bindData(view, (T) zxViewAdData.getOriginData(), listener);
        List<String> imageList = zxViewAdData.getImageList();
        String url = imageList == null || imageList.isEmpty() ? "" : imageList.get(0);
        if (!TextUtils.isEmpty(url)) {
            if (ImageUtils.supportWebP(url)) {
                ImageUtils.loadWebp(imageView, url);
            } else {
                loadImage(imageView, new RequestOptions().b(new RoundTransform(4.0F)), url);
            }
        }
        return view;
    }

    /**
     * Picture dialog used for AD_VIEW_FEED_DIALOG, which setAdViewType picks for non-video task,
     * reward and float-dialog placements. It sets title and description, calls bindData, then
     * loads the first image through the WebP loader or with Glide rounding.
     */
    protected View getFeedDialogView(@NonNull ZxViewAdData zxViewAdData, AdListener listener, Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.zx_feed_ad_large_pic_dialog, null);
        TextView tvTitle = view.findViewById(R.id.tv_listitem_ad_title);
        TextView tvDesceision = view.findViewById(R.id.tv_listitem_ad_desc);
        WebPImageView imageView = view.findViewById(R.id.iv_listitem_image);

        tvTitle.setText(zxViewAdData.getTitle());
        tvDesceision.setText(zxViewAdData.getDesc());
        bindData(view, (T) zxViewAdData.getOriginData(), listener);
        List<String> imageList = zxViewAdData.getImageList();
        String url = imageList == null || imageList.isEmpty() ? "" : imageList.get(0);
        if (!TextUtils.isEmpty(url)) {
            if (ImageUtils.supportWebP(url)) {
                ImageUtils.loadWebp(imageView, url);
            } else {
                loadImage(imageView, new RequestOptions().b(new RoundTransform(4.0F)), url);
            }
        }
        return view;
    }


    /**
     * Builder for AD_VIEW_BIG_PIC, the type setAdViewType falls back to. It sets the ad corner
     * here as well as in getView, marks the ad container and sets up the ad-free entrance. After
     * bindData it loads the first image in front with a blurred copy behind.
     */
    protected View getLargeAdView(@NonNull ZxViewAdData zxViewAdData, AdListener listener, Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.zx_feed_ad_large_pic_all, null);
        TextView tvTitle = view.findViewById(R.id.tv_listitem_ad_title);
        TextView tvDesc = view.findViewById(R.id.tv_listitem_ad_desc);
        WebPImageView imageView = view.findViewById(R.id.iv_listitem_image);
        ImageView imageViewBack = view.findViewById(R.id.iv_listitem_image_back);
        View tvAd = view.findViewById(R.id.tv_ad);
        // There is no null guard here, unlike the check in getView, so this layout must contain
        // R.id.tv_ad.
        tvAd.setVisibility(needAdCorner() ? View.VISIBLE : View.GONE);
        markAdContainer(view, view.findViewById(R.id.rl_ad_container));
        tvTitle.setText(zxViewAdData.getTitle());
        tvDesc.setText(zxViewAdData.getDesc());
        FeedAdConfig feedAdConfig = (FeedAdConfig) mAdConfig;
        TextView adFreeEntrance = view.findViewById(R.id.ad_free_entrance);
        String adFreeTip = feedAdConfig.getAdFreeTip();
        if (!TextUtils.isEmpty(adFreeTip)) {
            adFreeEntrance.setText(adFreeTip);
        }
        adFreeEntrance.setVisibility(feedAdConfig.isShowAdFreeBtn() ? View.VISIBLE : View.GONE);
        ZXFeedAdListener feedAdListener = (ZXFeedAdListener) listener;
        adFreeEntrance.setOnClickListener((View v) -> {
            feedAdListener.onAdFreeClicked();
        });

        bindData(view, (T) zxViewAdData.getOriginData(), listener);
        List<String> imageList = zxViewAdData.getImageList();
        String url = imageList == null || imageList.isEmpty() ? "" : imageList.get(0);
        if (!TextUtils.isEmpty(url)) {
            // The blurred backdrop requested below always goes through Glide, even when the front
            // image used the WebP loader.
            if (ImageUtils.supportWebP(url)) {
                ImageUtils.loadWebp(imageView, url);
            } else {
                loadImage(imageView, new RequestOptions().b(new RoundTransform(4.0F)), url);
            }
            //显示模糊背景
            loadImage(imageViewBack, new RequestOptions().b(new BlurBitmapTransformation(90)), url);
        }

        return view;
    }

    /**
     * Large-text banner that setAdViewType picks for ad_bookshelf_top_banner: title, description,
     * bindData, and a rounded first image via Glide.
     */
    protected View getBigBannerTextAdView(@NonNull ZxViewAdData zxViewAdData, AdListener listener, Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.zx_banner_banner_big_text, null);
        TextView tvTitle = view.findViewById(R.id.tv_listitem_ad_title);
        TextView tvDesc = view.findViewById(R.id.tv_listitem_ad_desc);
        tvTitle.setText(zxViewAdData.getTitle());
        tvDesc.setText(zxViewAdData.getDesc());
        ImageView imageView = view.findViewById(R.id.iv_listitem_image);
        RoundTransform roundTransform = new RoundTransform(4.0F);
        RequestOptions requestOptions = new RequestOptions().b(roundTransform);
        bindData(view, (T) zxViewAdData.getOriginData(), listener);
        List<String> imageList = zxViewAdData.getImageList();
        String url = imageList == null || imageList.isEmpty() ? "" : imageList.get(0);
        loadImage(imageView, requestOptions, url);
        return view;
    }

    /**
     * Small picture banner: title, description, a close button to the dislike dialog, bindData,
     * and the rounded first image.
     */
    protected View getBannerAdView(@NonNull ZxViewAdData zxViewAdData, AdListener listener, Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.zx_banner_ad_pic, null);
        TextView tvTitle = view.findViewById(R.id.tv_listitem_ad_title);
        TextView tvDesc = view.findViewById(R.id.tv_listitem_ad_desc);
        tvTitle.setText(zxViewAdData.getTitle());
        tvDesc.setText(zxViewAdData.getDesc());
        ImageView imageView = view.findViewById(R.id.iv_listitem_image);
        view.findViewById(R.id.btn_close).setOnClickListener(v -> showDislikeDialog(listener, context));
        bindData(view, (T) zxViewAdData.getOriginData(), listener);
        List<String> imageList = zxViewAdData.getImageList();
        String url = imageList == null || imageList.isEmpty() ? "" : imageList.get(0);
        loadImage(imageView, new RequestOptions().b(new RoundTransform(4.0F)), url);
        return view;
    }

    /**
     * Called with the inflated view, the raw data and the placement listener by every builder
     * except the two choiceness tiles; the default does nothing. Builders that mark containers do
     * so before this call, so getAdContainer and getMediaContainer already work on view inside an
     * override.
     */
    protected void bindData(View view, T data, AdListener listener) {

    }

    /**
     * Last step of getView; whatever this returns is cached as mAdView, while the exposure helper
     * keeps watching the view passed in.
     */
    protected View wrapperBaseView(View view, ZxViewAdData zxViewAdData, AdListener listener, Context context) {
        return view;
    }


    /**
     * Loads url with Glide, scoped by Glide.with(imageView), and sets the drawable itself in
     * onResourceReady instead of letting Glide bind the view. A null or empty url returns at once,
     * and a failed load calls nothing here, so the ImageView keeps what it showed.
     */
    protected void loadImage(ImageView imageView, RequestOptions options, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        //glide加载
        Glide.with(imageView)
                .load(url)
                .apply(options)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
                        imageView.setImageDrawable(drawable);
                    }
                });
    }

    /**
     * Shows the dislike dialog only for banner listeners; for any other listener the close button
     * does nothing. On confirm the dialog is dismissed before onDislikeConfirmClick is reported,
     * and cancel only dismisses.
     */
    protected void showDislikeDialog(AdListener listener, Context context) {
        if (!(listener instanceof ZXBannerAdListener)) {
            return;
        }
        ZXBannerAdListener bannerListener = (ZXBannerAdListener) listener;
        DislikeDialog dislikeDialog = new DislikeDialog(context);
        dislikeDialog.setDislikeListener(new DislikeDialog.DislikeListener() {
            @Override
            public void onConfirm() {
                dislikeDialog.dismiss();
                bannerListener.onDislikeConfirmClick();
            }

            @Override
            public void onCancel() {
                dislikeDialog.dismiss();
            }
        });
        dislikeDialog.show();
    }


    /**
     * Recolors banner layouts for day or night; getView runs first so the view is built before any
     * lookup, and types without a case are left unchanged. For AD_VIEW_BANNER_SMALL, title and
     * description both take zx_ad_color_gray_666 at night and zx_ad_color_black_1A by day, and the
     * close icon's selected state follows isNightMode.
     */
    public void setTheme(boolean isNightMode) {
        getView();
        Context context = mAdView.getContext();
        switch (mAdViewType) {
            case AD_VIEW_BANNER_SMALL:
                TextView tvTitle = mAdView.findViewById(R.id.tv_listitem_ad_title);
                TextView tvDesc = mAdView.findViewById(R.id.tv_listitem_ad_desc);

                @ColorRes int title = isNightMode ? R.color.zx_ad_color_gray_666 : R.color.zx_ad_color_black_1A;
                @ColorRes int desc = isNightMode ? R.color.zx_ad_color_gray_666 : R.color.zx_ad_color_black_1A;

                tvTitle.setTextColor(context.getResources().getColor(title));
                tvDesc.setTextColor(context.getResources().getColor(desc));
                ImageView imageView = mAdView.findViewById(R.id.btn_close);
                imageView.setSelected(isNightMode);
                break;
            // The SDK-styled banner also recolors the action text and the ad flag:
            // zx_ad_color_white_40 at night, zx_ad_color_white_100 by day, alongside the same
            // title and description colors as above.
            case AD_VIEW_BANNER_SMALL_CSJ:
                TextView csjTitle = mAdView.findViewById(R.id.tv_listitem_ad_title);
                TextView csjDesc = mAdView.findViewById(R.id.tv_listitem_ad_desc);
                TextView csjAction = mAdView.findViewById(R.id.tv_action);
                TextView csjFlag = mAdView.findViewById(R.id.tv_ad);

                @ColorRes int action = isNightMode ? R.color.zx_ad_color_white_40 : R.color.zx_ad_color_white_100;
                @ColorRes int flag = isNightMode ? R.color.zx_ad_color_white_40 : R.color.zx_ad_color_white_100;
                @ColorRes int csjTitleColor = isNightMode ? R.color.zx_ad_color_gray_666 : R.color.zx_ad_color_black_1A;
                @ColorRes int csjDescColor = isNightMode ? R.color.zx_ad_color_gray_666 : R.color.zx_ad_color_black_1A;

                csjAction.setTextColor(context.getResources().getColor(action));
                csjFlag.setTextColor(context.getResources().getColor(flag));
                csjTitle.setTextColor(context.getResources().getColor(csjTitleColor));
                csjDesc.setTextColor(context.getResources().getColor(csjDescColor));
                ImageView ivClose = mAdView.findViewById(R.id.btn_close);
                ivClose.setSelected(isNightMode);
                break;
            // This banner only flips the close button's selected state; its texts keep the
            // layout's colors.
            case AD_VIEW_BANNER_SMALL_ZX:
                ImageView ivClose2 = mAdView.findViewById(R.id.btn_close);
                ivClose2.setSelected(isNightMode);
                break;
            default:
                break;
        }
    }

    /**
     * Stores the container as a tag on the root view for getAdContainer. Builders that never call
     * this leave the tag unset, so the getter returns null for their views.
     */
    private void markAdContainer(View ad, ViewGroup container) {
        ad.setTag(R.id.tag_ad_container_mark, container);
    }

    /**
     * Same tag scheme for the video area, read back by getMediaContainer.
     */
    private void markMediaContainer(View ad, ViewGroup container) {
        ad.setTag(R.id.tag_ad_media_mark, container);
    }

    /**
     * Expects the view a builder inflated. A wrapper returned by wrapperBaseView carries no such
     * tag unless the override sets it, so passing the wrapper yields null.
     */
    @Nullable
    public ViewGroup getAdContainer(View view) {
        return (ViewGroup) view.getTag(R.id.tag_ad_container_mark);
    }

    @Nullable
    public ViewGroup getMediaContainer(View view) {
        return (ViewGroup) view.getTag(R.id.tag_ad_media_mark);
    }

    /**
     * Stops the attach-state helper; does nothing if getView never built a view, and the cached
     * mAdView is kept.
     */
    public void release() {
        if (attachStatusHelper != null) {
            attachStatusHelper.release();
        }
    }
}
