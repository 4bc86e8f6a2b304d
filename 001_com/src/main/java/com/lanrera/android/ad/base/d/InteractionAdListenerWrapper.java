/*
 * Forwards interstitial listener events to a wrapped listener, and logs each view creation first.
 * The same listener is also passed to AdListenerWrapper, which handles the shared events.
 */
package com.lanrera.android.ad.base.d;

import android.view.View;

import com.lanrera.android.ad.base.AdCallback;
import com.lanrera.android.ad.base.AdListenerWrapper;
import com.lanrera.android.log.Logger2;

import java.util.List;

public class InteractionAdListenerWrapper extends AdListenerWrapper implements InteractionAdListener {
    private InteractionAdListener listener;

    public InteractionAdListenerWrapper(InteractionAdListener listener) {
        super(listener);
        this.listener = listener;
    }


    @Override
    public void onAdViewCreated(List<View> viewList,AdCallback adCallback) {
        // The log runs even when no listener is set; a null list is logged as size 0.
        Logger2.debug("ZxAdLogger", "ZXInteractionAdListenerWrapper --- onAdViewCreated() called: viewList.size = " + (viewList == null ? 0 : viewList.size()));

        // A null wrapped listener makes this call do nothing, so wrapping null does not cause a
        // failure.
        if (listener == null) {
            return;
        }
        listener.onAdViewCreated(viewList,adCallback);
    }
}
