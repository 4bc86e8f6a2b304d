/*
 * Builds a full-size splash from an ad's first material and loaded bitmap, puts it into the
 * request's container, reports show and exposure, then starts a countdown on a skip label. The
 * countdown's end, a tap on skip, or a click that opens a landing page each call onAdDismissed;
 * the last two cancel the timer first. Clicks are checked against isClickAllowed, passed to the
 * callback, and sent to the material's click tracking URLs with the touch details.
 */
package com.talmetec.api2.click;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmetec.api2.common.ApiException;
import com.talmetec.api2.model.AdData;
import com.talmetec.api2.model.ClickInfo;
import com.talmetec.api2.tracking.ClickReporter;
import com.talmetec.api2.view.ApiWebViewActivity;

/**
 * Shows a loaded splash image in the request's container with a skip countdown; a tap opens the
 * landing page.
 */
public class SplashAdHandler {

    public void handle(final AdData adData, final SplashRequest callback) throws ApiException {
        ViewGroup container = adData.getRequest().getAdContainer();
        // Needs at least one ad with a material; get(0) throws on an empty list.
        final AdData.Ad.AdMaterial material = adData.ads.get(0).getMaterial();
        final FrameLayout layout = new FrameLayout(container.getContext());
        ImageView image = new ImageView(container.getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setImageBitmap(adData.bitmap);
        // -1 is MATCH_PARENT, so the image fills the frame and CENTER_CROP trims whatever
        // overflows.
        layout.addView(image, new FrameLayout.LayoutParams(-1, -1));
        TextView skip = new TextView(container.getContext());
        skip.setTextColor(Color.WHITE);
        skip.setBackgroundColor(0x99000000);
        skip.setPadding(24, 8, 24, 8);
        // -2 is WRAP_CONTENT, and the gravity puts the skip label in the top end corner.
        layout.addView(skip, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        final SkipCountDownTimer timer = new SkipCountDownTimer(skip, new SkipCountDownTimer.FinishListener() {
            @Override
            public void onFinished() {
                callback.onAdDismissed();
            }
        }, adData.getRequest().getTimeoutMs(), 1000);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timer.cancel();
                callback.onAdDismissed();
            }
        });
        ClickTouchListener.bind(image, new ClickTouchListener.ClickCallback() {
            @Override
            public void onClicked(View v, ClickInfo touchData) {
                // When clicks are not allowed, the tap is ignored and nothing is reported.
                if (!callback.isClickAllowed()) {
                    return;
                }
                callback.onAdClick();
                ClickReporter.reportUrls("onAdClick", material.clickTrackUrls, touchData);
                // Without a landing page the click is only reported, and the splash stays until
                // the countdown ends or skip is tapped.
                if (material.landingPage != null && !material.landingPage.isEmpty()) {
                    timer.cancel();
                    // If the page fails to open, the error is only printed, and the splash is
                    // still dismissed below.
                    try {
                        ApiWebViewActivity.start(adData.getRequest().getContext(), material.title,
                                ClickReporter.replaceMacros(material.landingPage, touchData), adData.getRequest().getRequestId());
                    } catch (ApiException e) {
                        e.printStackTrace();
                    }
                    callback.onAdDismissed();
                }
            }
        }, new ClickInfo());
        // Removes any earlier content, so the splash is the container's only child.
        container.removeAllViews();
        container.addView(layout, new ViewGroup.LayoutParams(-1, -1));
        callback.onAdShow();
        // onAdShow fires in every case, but exposure is reported only when the callback allows it.
        if (callback.isExposeAllowed()) {
            callback.onAdExposure();
            ClickReporter.sendReports("onAdExposure", material.exposureUrls);
        }
        // The countdown starts last, after the view is in place and show and exposure are
        // reported.
        timer.start();
    }
}
