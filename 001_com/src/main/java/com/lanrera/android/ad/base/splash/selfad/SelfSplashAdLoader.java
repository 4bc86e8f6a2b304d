/*
 * Shows an in-house full-screen splash ad taken from an AdGroup's schedule. load picks the ad
 * whose time window covers now, inflates the splash layout into the host container, wires both
 * click targets and the skip view, and starts a 3-second timeout. The image is requested with
 * Glide only after the container's first layout pass, because the container's size is used as the
 * target size. Success, failure and timeout reach the SplashListener, and the returned
 * SelfSplashAdCallback relays skip and countdown events. The flags are reset at each load, so one
 * loader serves one ad at a time.
 */
package com.lanrera.android.ad.base.splash.selfad;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.lanrera.android.ad.base.AdCallback;
import com.lanrera.android.ad.base.AdErrorCode;
import com.lanrera.android.ad.base.AdListener;
import com.lanrera.android.ad.base.AdManager2;
import com.lanrera.android.ad.base.R;
import com.lanrera.android.ad.base.download.DownloadListener2;
import com.lanrera.android.ad.base.download.DownloadTask2;
import com.lanrera.android.ad.base.download.FileInstaller;
import com.lanrera.android.ad.base.download.SelectableItem;
import com.lanrera.android.ad.base.download.SystemDownloader;
import com.lanrera.android.ad.base.config.AdGroup;
import com.lanrera.android.ad.base.config.FirstScreenAd;
import com.lanrera.android.ad.base.splash.SkipView;
import com.lanrera.android.ad.base.splash.SplashAd2;
import com.lanrera.android.ad.base.splash.SplashListener;
import com.lanrera.android.ad.base.splash.SplashLoader;
import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.ToastUtil;

import java.util.List;

public class SelfSplashAdLoader implements SplashLoader {
    /**
     * Set when Glide reports either success or failure; the timeout runnable reads it to decide
     * whether to report a timeout.
     */
    private boolean imageLoaded;
    /**
     * Set true by either click handler and cleared by resetState.
     */
    protected boolean clicked;
    protected boolean hasShown;
    /**
     * Latest download task, kept so its completion callback can find the saved file; each download
     * click replaces it.
     */
    private DownloadTask2 downloader;

    @Override
    public AdCallback load(final SplashAd2 ad, AdGroup adGroup) {
        final SplashListener listener = (SplashListener) ad.getListener();
        final ViewGroup container = ad.getContainer();
        final SelfSplashAdCallback callback = new SelfSplashAdCallback(listener);
        List<FirstScreenAd> firstScreenAds = adGroup.firstScreenAds;
        final FirstScreenAd firstScreenAd = findActiveFirstScreenAd(firstScreenAds);
        // With no ad in its time window, code -3017 is reported and the empty callback returned
        // before any view or flag is touched.
        if (firstScreenAd == null) {
            listener.onAdRequestError(-3017, "self_first_screen_ad_is_null", null);
            return AdCallback.EMPTY;
        }
        // Clears flags left by a previous load so the timeout check below does not see a stale
        // imageLoaded.
        resetState();
        View adView = LayoutInflater.from(ad.getContext()).inflate(R.layout.splash_ad_view, null);
        adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        final ImageView imageView = (ImageView) adView.findViewById(R.id.self_ad_iv);
        View adBadge = adView.findViewById(R.id.tv_ad);
        adBadge.setVisibility(View.GONE);
        final SkipView skipView = (SkipView) adView.findViewById(R.id.skip_view);
        skipView.setOnSkipListener(callback);
        skipView.setOnTimeOverListener(callback);
        // Kept invisible until the image is shown; loadImage reveals it and starts the countdown.
        skipView.setVisibility(View.INVISIBLE);
        // A non-positive staySeconds leaves the skip view's own countdown length in place.
        if(firstScreenAd.staySeconds > 0) {
            skipView.setCountDownTime(firstScreenAd.staySeconds);
        }

        // An http or https URL whose action query parameter is download starts an app download and
        // reports an empty URL. Any other parsable URL is reported as it is, and a parse exception
        // still reports an empty URL.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = null;
                try {
                    uri = Uri.parse(firstScreenAd.imageRedirectUrl);
                } catch (Exception e) {
                    Logger2.error("ZxAdLogger", "SelfSplashAdLoader --- Exception: ", e);
                }
                String url = "";
                if (uri != null) {
                    String scheme = uri.getScheme();
                    String action = uri.getQueryParameter("action");
                    if (("http".equals(scheme) || "https".equals(scheme)) &&
                            "download".equals(action)) {
                        downloadApp(uri);
                    } else {
                        url = firstScreenAd.imageRedirectUrl;
                    }
                }
                listener.onSelfAdClicked(url);
                clicked = true;
            }
        });

        View splashButton = adView.findViewById(R.id.splash_button);
        splashButton.setVisibility(View.VISIBLE);
        // Same handling as the image click, driven by buttonRedirectUrl.
        splashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = null;
                try {
                    uri = Uri.parse(firstScreenAd.buttonRedirectUrl);
                } catch (Exception e) {
                    Logger2.error("ZxAdLogger", "SelfSplashAdLoader --- Exception: ", e);
                }
                String url = "";
                if (uri != null) {
                    String scheme = uri.getScheme();
                    String action = uri.getQueryParameter("action");
                    if (("http".equals(scheme) || "https".equals(scheme)) &&
                            "download".equals(action)) {
                        downloadApp(uri);
                    } else {
                        url = firstScreenAd.buttonRedirectUrl;
                    }
                }
                listener.onSelfAdClicked(url);
                clicked = true;
            }
        });

        // The ad view replaces whatever the container held.
        container.removeAllViews();
        container.addView(adView);

        // If neither success nor failure has arrived after 3000 ms, a timeout error is reported. A
        // load that finishes later still calls onAdRequestSuccess.
        container.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!imageLoaded && listener != null) {
                    listener.onAdRequestError(AdErrorCode.TIMEOUT.code, AdErrorCode.TIMEOUT.message, null);
                }
            }
        }, 3000);
        listener.onAdRequest();

        // Waits for the first global layout so the container has a real width and height to give
        // Glide; the listener removes itself so the image is loaded once.
        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                loadImage(container, listener, firstScreenAd, imageView, skipView, callback);
            }
        });

        return callback;
    }

    /**
     * Returns the first ad in list order whose startTime and endTime, compared with
     * System.currentTimeMillis, strictly enclose now. An ad is inactive at exactly its start or
     * end time, and a null or empty list gives null.
     */
    private FirstScreenAd findActiveFirstScreenAd(List<FirstScreenAd> firstScreenAds) {
        if (firstScreenAds == null || firstScreenAds.isEmpty()) {
            return null;
        }

        long currentTimeMillis = System.currentTimeMillis();
        for (FirstScreenAd firstScreenAd : firstScreenAds) {
            if (currentTimeMillis > firstScreenAd.startTime && currentTimeMillis < firstScreenAd.endTime) {
                return firstScreenAd;
            }
        }

        return null;
    }

    private void resetState() {
        hasShown = false;
        clicked = false;
        imageLoaded = false;
    }

    /**
     * Reads package_name from the query and uses the whole URI as the download URL; without a
     * package name it only logs. The first progress event shows a one-time toast, and success
     * installs the file at the task's storage path.
     */
    private void downloadApp(Uri uri) {
        Logger2.debug("ZxAdLogger", "SelfSplashAdLoader --- downloadApp()");
        final String packageName = uri.getQueryParameter("package_name");
        String url = uri.toString();
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(url)) {
            Logger2.debug("ZxAdLogger", "SelfSplashAdLoader --- downloadApp(), packageName or url is empty");
            return;
        }
        Logger2.debug("ZxAdLogger", "SelfSplashAdLoader --- packageName = " + packageName);
        SelectableItem selectableItem = new SelectableItem(packageName, url, 0L);
        final Context context = AdManager2.getInstance().getContext();
        // Stored in the field because onSuccess reads its storage path; the local SystemDownloader
        // below shadows that name, hence this.downloader.
        downloader = new DownloadTask2(context, selectableItem, new DownloadListener2() {
            private boolean toastShown;
            @Override
            public void onProgress(long id, int percent) {
                if (!toastShown) {
                    ToastUtil.showShortToast("开始下载");
                    toastShown = true;
                }
            }

            @Override
            public void onSuccess(long id) {
                FileInstaller.install(context, downloader.getStoragePath());
            }

            @Override
            public void onError(long id, String errorMsg) {
            }

            @Override
            public void onPause(long id) {

            }

            @Override
            public void onCancel(long id) {

            }
        });
        SystemDownloader downloader = new SystemDownloader(context);
        downloader.startDownload(this.downloader);
    }


    /**
     * Requests the image at exactly the container's size through FixBottomTransform. On failure it
     * sets imageLoaded and reports -3003 with Glide's message, or an empty string when no
     * exception is given. Both listener methods return false, so on success Glide goes on to the
     * target. The target sets the drawable, reports success and exposure, then reveals the skip
     * view and starts its countdown.
     */
    private void loadImage(ViewGroup container, final AdListener listener, FirstScreenAd firstScreenAd, final ImageView imageView, final SkipView skipView, final AdCallback adCallback) {
        RequestOptions options = new RequestOptions().override(container.getWidth(), container.getHeight()).transform(new FixBottomTransform());
        Glide.with(imageView).load(firstScreenAd.imageUrl).apply(options).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                imageLoaded = true;
                listener.onAdRequestError(-3003, e == null ? "" : e.getMessage(), adCallback);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                return false;
            }
        }).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                imageLoaded = true;
                imageView.setImageDrawable(resource);
                listener.onAdRequestSuccess(adCallback);
                listener.onAdExposed();
                skipView.setVisibility(View.VISIBLE);
                skipView.startCountDown();
            }
        });
    }
}
