/*
 * Handles one express banner load and shows its rendered view. The constructor reports onAdRequest
 * at once. A load with ads reports success, keeps the first ad, and renders it with slide rotation
 * and a one-word dislike dialog; onRenderSuccess then swaps the rendered view into the container.
 * Errors, render failures, clicks and exposures go to the callback. release drops the callback and
 * container and destroys the ad.
 */
package com.lanrera.android.banner;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.lanrera.android.ad.base.AdCallback;
import com.lanrera.android.ad.base.AdErrorCode;
import com.lanrera.android.ad.base.banner.InteractionAdCallback;
import com.lanrera.android.log.Logger2;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives one express banner load and forwards its events to the InteractionAdCallback. Every
 * forward checks for null because release clears the callback.
 */
public class CsjBannerAdRequest
        implements TTAdNative.NativeExpressAdListener, TTNativeExpressAd.ExpressAdInteractionListener, AdCallback {
    private InteractionAdCallback callback;
    private ViewGroup container;
    private TTNativeExpressAd expressAd;
    /**
     * Seconds between slides. It must be set before the load returns, since onNativeExpressAdLoad
     * reads it; 30 gives 30000 ms.
     */
    private int refreshInterval;

    public CsjBannerAdRequest(InteractionAdCallback callback, ViewGroup container) {
        this.callback = callback;
        this.container = container;
        if (this.callback != null) {
            this.callback.onAdRequest();
        }
    }

    @Override
    public void onError(int code, String message) {
        if (callback == null) {
            return;
        }
        callback.onAdRequestError(code, message, this);
    }

    @Override
    public void release() {
        // Clearing these makes every later SDK event fall through its null check.
        callback = null;
        container = null;
        if (expressAd != null) {
            expressAd.destroy();
            expressAd = null;
        }
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void setTheme(boolean enabled) {
    }

    public void setRefreshInterval(int interval) {
        this.refreshInterval = interval;
    }

    @Override
    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
        // An empty or null list is logged and reported to the callback as a request error.
        if (ads == null || ads.isEmpty()) {
            Logger2.debug("ZxAdLogger", "CSJBannerAdRequest --- onNativeExpressAdLoad(): listEmpty = ");
            onError(AdErrorCode.NO_AD.code, AdErrorCode.NO_AD.message);
            return;
        }
        // Success is reported before rendering, so a later render failure arrives separately
        // through onRenderFail.
        if (callback != null) {
            callback.onAdRequestSuccess(this);
        }
        // Only the first ad is used; the rest of the list is ignored.
        expressAd = ads.get(0);
        expressAd.setExpressInteractionListener(this);
        //设置轮播
        expressAd.setSlideIntervalTime(refreshInterval * 1000);
        expressAd.render();
        final FilterWord filterWord = new FilterWord();
        filterWord.setName("不喜欢");
        final List<FilterWord> words = new ArrayList<>();
        words.add(filterWord);
        // Once the container has been released, the ad still renders but gets no dislike dialog.
        if (container == null) {
            return;
        }
        final CsjDislikeDialog dialog = new CsjDislikeDialog(container.getContext(), words);
        expressAd.setDislikeDialog(dialog);
        // Confirm closes the dialog and reports onCloseClick to the callback if one is still set;
        // cancel only closes the dialog.
        dialog.setListener(new CsjDislikeDialog.DislikeListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
                Logger2.debug("ZxAdLogger", "CSJBannerAdRequest --- onConfirmClick()");
                if (callback == null) {
                    return;
                }
                callback.onCloseClick();
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
                Logger2.debug("ZxAdLogger", "CSJBannerAdRequest --- onCancelClick()");
            }
        });
    }

    @Override
    public void onRenderFail(View view, String errMsg, int errCode) {
        if (callback == null) {
            return;
        }
        callback.onRenderFail();
    }

    @Override
    public void onRenderSuccess(View view, float width, float height) {
        if (view == null || container == null) {
            return;
        }
        // Removing all views first keeps only the newest rendered ad in the container.
        container.removeAllViews();

        // Centered wrap-content params are applied only for a FrameLayout; other containers keep
        // the view's own params.
        if (container instanceof FrameLayout) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            view.setLayoutParams(params);
        }

        container.addView(view);
    }

    @Override
    public void onAdClicked(View view, int type) {
        if (callback != null) {
            callback.onAdClicked();
        }
    }

    @Override
    public void onAdShow(View view, int type) {
        if (callback != null) {
            callback.onAdExposed();
        }
    }
}
