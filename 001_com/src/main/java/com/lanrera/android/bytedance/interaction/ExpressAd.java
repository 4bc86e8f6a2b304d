/*
 * Wraps one template interaction ad from the ByteDance ad SDK: it takes the load result, renders
 * the first ad in the list, and passes load, render, click and exposure events to the
 * InteractionAdListener from the request parameters. On render success, ExpressViewBinder wraps
 * the SDK view and the listener receives it as a one-element list. The constructor sends
 * onAdRequest, so the listener hears of the request before any SDK result. Each listener call is
 * skipped while the listener is null.
 */
package com.lanrera.android.bytedance.interaction;

import android.view.View;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.lanrera.android.ad.base.AdCallback;
import com.lanrera.android.ad.base.AdErrorCode;
import com.lanrera.android.ad.base.d.InteractionAd;
import com.lanrera.android.ad.base.d.InteractionAdListener;

import java.util.ArrayList;
import java.util.List;

public class ExpressAd implements TTAdNative.NativeExpressAdListener, AdCallback {
    private InteractionAdListener listener;
    private TTNativeExpressAd expressAd;
    private InteractionAd params;

    public ExpressAd(InteractionAd params) {
        // The cast throws ClassCastException if the parameters carry a listener of another type; a
        // null listener is allowed and silences every event.
        this.listener = (InteractionAdListener) params.getListener();
        this.params = params;
        if (listener != null) {
            listener.onAdRequest();
        }
    }

    @Override
    public void onError(int i, String s) {
        if (listener != null) {
            listener.onAdRequestError(i, s,this);
        }
    }

    @Override
    public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
        // A null or empty list is reported to the listener as a request error.
        if (list != null && list.size() != 0) {
            if (listener != null) {
                listener.onAdRequestSuccess(this);
            }
            // Only the first ad is kept, and the slot built by ExpressAdLoader asks for a single
            // ad.
            expressAd = list.get(0);
            // The interaction listener is bound before render so that the render success or
            // failure is delivered to it.
            bindInteractionListener(expressAd);
            //调用render方法开始渲染广告
            expressAd.render();
        } else {
            onError(AdErrorCode.NO_AD.code, AdErrorCode.NO_AD.message);
        }
    }
    private void bindInteractionListener(TTNativeExpressAd expressAd){
        expressAd.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {

            @Override
            public void onAdClicked(View view, int i) {
                if(listener != null){
                    listener.onAdClicked();
                }
            }

            @Override
            public void onAdShow(View view, int i) {
                if(listener != null){
                    listener.onAdExposed();
                }
            }

            @Override
            public void onRenderFail(View view, String s, int i) {
                if(listener != null){
                    // A render failure is reported as a request error, even though
                    // onAdRequestSuccess has already been sent for the same ad.
                    listener.onAdRequestError(i,s,ExpressAd.this);
                }
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                List<View> viewList = new ArrayList<>();
                // The activity from the request parameters hosts the dialog that wraps the
                // rendered SDK view.
                ExpressViewBinder binder = new ExpressViewBinder(params.getActivity(),view);
                viewList.add(binder.getRootView());
                if(ExpressAd.this.listener != null){
                    ExpressAd.this.listener.onAdViewCreated(viewList,ExpressAd.this);
                }
            }

            @Override
            public void onAdDismiss() {
            }
        });
    }



    @Override
    public void release() {
        if(expressAd != null){
            // Only the SDK ad is destroyed here; the listener reference is kept.
            expressAd.destroy();
        }
    }

    @Override
    public void setTheme(boolean user) {
        //to do nothing

    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {

    }


}
