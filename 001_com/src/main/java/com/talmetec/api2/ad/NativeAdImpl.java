/*
 * Wraps one ad item from a load response as a bindable ad and handles everything after binding.
 * bindView makes the host and clickable views send their clicks here. When the host is an
 * AdLayout, bindView also registers this object for the layout's window and draw callbacks, and
 * onDraw reports a one-time exposure once SdkHelper.isShown passes. onClick accepts one click per
 * instance: it reports the click, then tries a deep link, then a download (directly or through a
 * fetched click URL), then the in-app landing page. Download and install progress fires tracking
 * URLs and listener callbacks, and recycle unregisters the callbacks so that a recycled ad refuses
 * further downloads and installs.
 */
package com.talmetec.api2.ad;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.talmetec.api2.model.AdData;
import com.talmetec.api2.model.AdError2;
import com.talmetec.api2.model.ClickInfo;
import com.talmetec.api2.click.ClickUrlFetcher;
import com.talmetec.api2.common.AdManager;
import com.talmetec.api2.common.ApiException;
import com.talmetec.api2.common.ApkDownloadTask;
import com.talmetec.api2.common.DownloadCallback;
import com.talmetec.api2.request.MainThread2;
import com.talmetec.api2.tracking.ClickReporter;
import com.talmetec.api2.tracking.EventBuilder;
import com.talmetec.api2.view.ApiWebViewActivity;
import com.talmetec.sdk.client.view.AdLayout;
import com.talmetec.sdk.common.lifecycle.LifecycleStrategyBase;
import com.talmetec.sdk.common.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 数据返回后交给外部展示的对象
 */
public class NativeAdImpl extends LifecycleStrategyBase implements View.OnClickListener,
        BindableAd, AdWindowListener {
    private AdData.Ad.AdItem data;
    private AdData adData;
    private AdLayout adLayout;
    /**
     * The probe whose visibility decides exposure; createExposureView replaces it and recycle
     * recycles it.
     */
    private IdentifiedView exposureView;
    private String requestId;
    /**
     * Set at the first exposure so that onDraw reports exposure only once per instance.
     */
    private boolean exposed = false;
    /**
     * Counts accepted clicks; onClick drops every click after the first.
     */
    private int clickCount = 0;
    /**
     * Set by bindView; clicks, exposure, errors and download decisions call it directly, so
     * bindView must run before any of them.
     */
    private AdEventListener listener;

    public NativeAdImpl(AdData adData, AdData.Ad.AdItem data) {
        this.data = data;
        this.adData = adData;
        // Puts the slot code id in front of a random UUID, e.g. code id "123" gives "123_"
        // followed by the UUID; ExposureView reports this value as expose_id.
        this.requestId = adData.getRequest().getCodeId() + "_" + UUID.randomUUID().toString();
    }

    /**
     * onClick uses the same flag to choose a download over the landing page.
     */
    @Override
    public boolean requiresClickRequest() {
        return data.isClickRequired();
    }

    public String getRequestId() {
        return requestId;
    }

    @Override
    public View bindView(View containerView, List<View> clickableView,
                         AdEventListener listener) {
        ArrayList<View> clickableViews = new ArrayList<View>();
        this.listener = listener;
        // The container is always clickable. It is added at the front when the caller's list lacks
        // it, or used alone when the list is null; e.g. list [a, b] with container c gives [c, a,
        // b].
        if (clickableView != null) {
            if (clickableView.indexOf(containerView) == -1) {
                Logger.i("Recycler", "bindView enter, add clickable view");
                clickableViews.add(containerView);
            }

            // This logs the size of the caller's list, not the size of the merged list.
            Logger.i("Recycler", "bindView enter, view = " + containerView + " , clickableViews size = " + clickableView.size());
            clickableViews.addAll(clickableView);
        } else {
            clickableViews.add(containerView);
        }

        setClickListeners(clickableViews);
        // Only an AdLayout host gets exposure tracking and window callbacks; any other container
        // keeps only its click listeners, and bindView returns null.
        if (containerView instanceof AdLayout) {
            createExposureView(containerView, true);
            adLayout = (AdLayout) containerView;
            // Registers this object as the layout's AdWindowListener so that the layout's draw
            // callbacks reach onDraw.
            adLayout.setViewStatusListenerJuHeApi(this);
            createExposureView(adLayout, true);
            return containerView;
        }

        return null;
    }

    /**
     * Replaces exposureView with a new ExposureView for the given view, owned by this ad.
     */
    private void createExposureView(View view, boolean b) {
        exposureView = new ExposureView(view, this);
    }

    private void setClickListeners(ArrayList<View> views) {
        for (int i = 0; i < views.size(); i++) {
            views.get(i).setOnClickListener(this);
        }
    }

    @Override
    public String getTitle() {
        return data.title;
    }

    @Override
    public String getImageUrl() {
        List<String> imgs = data.imageUrlList();
        return (imgs != null && imgs.size() > 0) ? imgs.get(0) : null;
    }

    @Override
    public List<String> getImageUrls() {
        return data.mediaUrlList();
    }

    @Override
    public String getVideoUrl() {
        List<String> imgs = data.mediaUrlList();
        return (imgs != null && imgs.size() > 0) ? imgs.get(0) : null;
    }


    @Override
    public String getClickUrl() {
        // The first click URL, or null; in click mode 2, onClick resolves the real download URL
        // from it.
        List<String> clickUrls = data.clickUrlList();
        return (clickUrls != null && clickUrls.size() > 0) ? clickUrls.get(0) : null;
    }

    /**
     * Tears the ad down. It unregisters the landing-page callback stored under the request id and
     * points the layout at AdWindowListener.EMPTY so later window events no longer reach this
     * object. It then recycles the exposure probe. Once isRecycled is true, onClick returns early
     * and pending downloads and installs are refused.
     */
    @Override
    public boolean recycle() {
        super.recycle();
        if (null != adData) {
            AdManager.getInstance().unregister(adData.getRequest().getRequestId());
        }
        if (this.adLayout != null) {
            this.adLayout.setViewStatusListenerJuHeApi(AdWindowListener.EMPTY);
        }
        adLayout = null;
        if (exposureView != null) {
            exposureView.recycle();
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        if (isRecycled()) {
            return;
        }

        // Only the first click is handled; later clicks are logged and dropped.
        if (clickCount >= 1) {
            Logger.i("AIADITRFCEAPIMPL", "limit click, current(" + clickCount + ")");
            return;
        }

        clickCount++;
        this.listener.onAdClick();
        // Touch data comes from the bound AdLayout; without one, an empty ClickInfo is used.
        ClickInfo clickInfo = adLayout != null
                ? adLayout.clickInfo : new ClickInfo();
        Logger.i("AIADITRFCEAPIMPL", "feedsListFrameLayout2 juHeApiAdUrlDefine = " + clickInfo);
        // Logs the release point as a fraction of the view size, e.g. upX 540 in width 1080 gives
        // 0.5.
        Logger.i("AIADITRFCEAPIMPL", "action e x = " + ((float) clickInfo.upX / clickInfo.width)
                + " ,y = " + ((float) clickInfo.upY / clickInfo.height));

        // Reports the click event, then fires the click tracking URLs, passing the touch data.
        EventBuilder.createForAd("click", this.adData)
                .send();
        ClickReporter.reportUrls("onAdClick", data.clickTrackUrls, clickInfo);
        Context con = null;
        // getContext throws when the request has no context; con then stays null, openDeepLink
        // returns false, and the click moves on to the other paths.
        try {
            con = this.adData.getRequest().getContext();
        } catch (ApiException e) {
            e.printStackTrace();
        }
        // A deep link that opens an activity completes the click; http or https links and links
        // with no handler fall through.
        boolean deepLinking = SdkHelper.openDeepLink(con, data.getDeepLink());
        if (deepLinking) {
            return;
        }
        // Click-required ads download an app instead of showing the landing page.
        if (this.data.isClickRequired()) {
            // Mode 2 first fetches the real download URL and a click id from the click URL,
            // asynchronously; an empty response ends the click with no download.
            if (data.getClickMode() == 2) {
                ClickUrlFetcher.fetch(getClickUrl(), new ClickUrlFetcher.ClickUrlCallback() {
                    @Override
                    public void onResult(ClickUrlFetcher.ClickUrlResponseData clickUrlResponse) {
                        if (clickUrlResponse.isEmpty()) {
                            Logger.i("Recycler", "ClickUrlRequestJuHeApi onResult enter, empty");
                            return;
                        }

                        Logger.i("Recycler", "ClickUrlRequestJuHeApi onResult enter, clickUrlResponse = "
                                + clickUrlResponse);
                        // Stores the returned click id in clickInfo so that the download tracking
                        // reports carry it.
                        clickInfo.clickId = clickUrlResponse.clickId;
                        startDownload(clickUrlResponse.clickUrl, clickInfo);
                    }
                });
            } else {
                // Other click modes download straight from the ad's download URL.
                startDownload(data.getDownloadUrl(), clickInfo);
            }
            return;
        }
        // Landing-page failures, including a missing context, reach the listener as error 50008.
        try {
            openLandingPage(clickInfo);
        } catch (ApiException e) {
            e.printStackTrace();
            listener.onError(new AdError2(50008, e.getMessage()));
        }
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        Logger.i("AIADITRFCEAPIMPL", "onWindowVisibilityChanged enter , visibility = " + visibility);
    }

    @Override
    public void onAttachedToWindow() {
        Logger.i("AIADITRFCEAPIMPL", "onAttachedToWindow enter");
    }

    @Override
    public void onDetachedFromWindow() {
        Logger.i("AIADITRFCEAPIMPL", "onDetachedFromWindow enter");
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Exposure fires at most once, on the first draw where the probe view is visible, shown
        // and partly on screen.
        if (!exposed && SdkHelper.isShown(exposureView)) {
            listener.onAdExposure();
            // expose_id is this ad's request id, obtained through ExposureView.
            EventBuilder.createForAd("exposure", this.adData)
                    .putPair("expose_id", exposureView.getId())
                    .send();
            ClickReporter.sendReports("onAdExposure", data.exposureUrls);
            exposed = true;
            // One second later the probe is rebuilt on the bound layout; exposed stays true, so no
            // second exposure follows.
            MainThread2.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    createExposureView(adLayout, false);
                }
            }, 1000);
        }
        Logger.i("AIADITRFCEAPIMPL", "dispatchDraw enter"
                + " , SdkHelper.isShown(nativeAdViewExt) = "
                + SdkHelper.isShown(exposureView));
    }

    /**
     * Opens the landing page in ApiWebViewActivity after replacing click macros with values from
     * clickInfo; an empty landingPage is reported as error 50008 instead. Before the activity
     * starts, a WebViewCallback is registered under the request id, so that a download started
     * from the page goes through startDownload with an empty ClickInfo. recycle removes that
     * callback. Throws ApiException when the request has no context.
     */
    private void openLandingPage(final ClickInfo clickInfo) throws ApiException {
        String landingUrl = data.landingPage;
        if (TextUtils.isEmpty(landingUrl)) {
            listener.onError(new AdError2(50008, "跳转地址异常"));
            return;
        }
        Logger.i("Recycler", "startWebActivity = " + landingUrl);
        String landingUrlFinal = ClickReporter.replaceMacros(landingUrl, clickInfo);
        Logger.i("Recycler", "startWebActivity final = " + landingUrlFinal);
        AdManager.getInstance().register(adData.getRequest().getRequestId(), new ApiWebViewActivity.WebViewCallback() {
            @Override
            public void onPageDone() {
            }

            @Override
            public void onDownload(String downloadUrl) {
                if (NativeAdImpl.this.adData != null) {
                    startDownload(downloadUrl, new ClickInfo());
                }
            }
        });
        ApiWebViewActivity.start(adData.getRequest().getContext(), data.title, landingUrlFinal,
                adData.getRequest().getRequestId());
    }

    /**
     * Runs ApkDownloadTask on the application context with the URL, the ad's package name and its
     * title; an empty URL does nothing. Each progress callback calls its superclass first, then
     * fires the matching tracking URLs with clickInfo or passes the failure to
     * listener.onDownloadError. Any Throwable raised here, including ApiException from a missing
     * context, is printed and dropped.
     */
    private void startDownload(String downloadUrl, final ClickInfo clickInfo) {
        try {
            if (TextUtils.isEmpty(downloadUrl)) {
                return;
            }

            new ApkDownloadTask(adData.getRequest().getContext().getApplicationContext(), adData,
                    new DownloadCallback() {

                        @Override
                        public void onStart() {
                            super.onStart();
                            ClickReporter.reportUrls("onStartDownload",
                                    data.downloadStartUrls, clickInfo);
                        }

                        @Override
                        public void onDownloading() {
                            super.onDownloading();
                            // The toast needs the layout's context, so it is skipped once recycle
                            // has cleared adLayout.
                            if (adLayout != null) {
                                Toast.makeText(adLayout.getContext(), "正在下载....",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onDownloadCompleted(long time) {
                            super.onDownloadCompleted(time);
                            ClickReporter.reportUrls("onDownloadCompleted",
                                    data.downloadCompletedUrls, clickInfo);
                        }

                        @Override
                        public void onDownloadFailed(long time, AdError2 exception) {
                            super.onDownloadFailed(time, exception);
                            // Download failures are rewrapped with the same code and message;
                            // install failures below are passed on unchanged.
                            listener.onDownloadError(new AdError2(exception.getCode(),
                                    exception.getMessage()));
                        }

                        @Override
                        public void onInstallerStart(long time) {
                            super.onInstallerStart(time);
                            ClickReporter.reportUrls("onStartApkInstaller",
                                    data.getApkInstallerUrls(), clickInfo);
                        }

                        @Override
                        public void onInstalled(long time) {
                            super.onInstalled(time);
                            ClickReporter.reportUrls("onApkInstalled",
                                    data.installUrls, clickInfo);
                        }

                        @Override
                        public void onInstallFailed(long time, AdError2 exception) {
                            super.onInstallFailed(time, exception);
                            listener.onDownloadError(exception);
                        }

                        @Override
                        public boolean shouldDownload() {
                            // Downloading and installing are refused once this ad is recycled;
                            // otherwise the listener decides.
                            if (NativeAdImpl.this.isRecycled()) {
                                return false;
                            }

                            return listener.canDownload();
                        }

                        @Override
                        public boolean shouldInstall() {
                            if (NativeAdImpl.this.isRecycled()) {
                                return false;
                            }

                            return listener.canInstall();
                        }
                    })
                    .execute(downloadUrl, data.packageName, getTitle());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
