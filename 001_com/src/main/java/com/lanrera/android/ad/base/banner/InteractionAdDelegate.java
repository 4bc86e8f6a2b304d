/*
 * Wraps an InteractionAdCallback so that close clicks are recorded before being forwarded, while
 * render failures pass straight through.
 */
package com.lanrera.android.ad.base.banner;

import com.lanrera.android.ad.base.AdListenerWrapper;

import java.util.HashMap;

public class InteractionAdDelegate extends AdListenerWrapper implements InteractionAdCallback {

    private InteractionAdCallback delegate;

    public InteractionAdDelegate(InteractionAdCallback callback) {
        super(callback);
        this.delegate = callback;
    }

    @Override
    public void onCloseClick() {
        // With a null wrapped callback, nothing is forwarded and the close event is not recorded
        // either.
        if (delegate == null) return;
        reportEventWithParams("click_close_ad", new HashMap<String, String>());
        delegate.onCloseClick();
    }

    @Override
    public void onRenderFail() {
        if (delegate == null) return;
        delegate.onRenderFail();
    }
}
