// Stand-in for the Pangle (CSJ) ad SDK (com.bytedance.sdk.openadsdk): serves a plain coloured ad with a title through the real callbacks.
package com.bytedance.sdk.openadsdk;

import android.view.View;

public class TTNativeExpressAd {
    private final View view;
    private ExpressAdInteractionListener listener;

    TTNativeExpressAd(View view) {
        this.view = view;
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);
        void onAdShow(View view, int type);
        void onRenderFail(View view, String msg, int code);
        void onRenderSuccess(View view, float width, float height);
    }

    public interface AdInteractionListener extends ExpressAdInteractionListener {
        void onAdDismiss();
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Ignored, so banners never rotate; the Pangle SDK uses it as the carousel interval.
     */
    public void setSlideIntervalTime(int millis) {
    }

    public void setDislikeDialog(TTDislikeDialogAbstract dialog) {
    }

    public View getExpressAdView() {
        return view;
    }

    /** Hands the ad view over; it reports its show once on screen, a tap as a click. */
    public void render() {
        if (listener == null) {
            return;
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClicked(v, 2);
            }
        });
        whenShown(view, new Runnable() {
            @Override
            public void run() {
                listener.onAdShow(view, 2);
            }
        });
        // Succeeds at once with -1 and -2, where the Pangle SDK renders asynchronously and passes
        // the ad's measured width and height.
        listener.onRenderSuccess(view, -1, -2);
    }

    public void destroy() {
        listener = null;
    }

    static void whenShown(View view, final Runnable shown) {
        if (view.isAttachedToWindow()) {
            TTAdSdk.MAIN.post(shown);
            return;
        }
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                TTAdSdk.MAIN.post(shown);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }
}
