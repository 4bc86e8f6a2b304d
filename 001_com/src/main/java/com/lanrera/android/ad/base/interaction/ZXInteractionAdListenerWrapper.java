/*
 * Logs each interaction-ad view creation and forwards it to the app listener kept by the base
 * wrapper. When no listener is set the call ends after logging.
 */
package com.lanrera.android.ad.base.interaction;

import android.support.annotation.Keep;
import android.view.View;

import com.lanrera.android.ad.base.AdListenerWrapper;
import com.lanrera.android.ad.base.AdRequest;
import com.lanrera.android.ad.base.IAdConfig;
import com.lanrera.android.logger.Logger;

import java.util.List;

@Keep
public class ZXInteractionAdListenerWrapper extends AdListenerWrapper<ZXInteractionAdListener> implements ZXInteractionAdListener {

    public ZXInteractionAdListenerWrapper(IAdConfig adConfig) {
        super(adConfig);
    }

    @Override
    public void onAdViewCreated(List<View> viewList, AdRequest adRequest) {
        // A null list is logged as size 0, so the log line never throws.
        Logger.d("ZxAdLogger", "ZXInteractionAdListenerWrapper --- onAdViewCreated() called: viewList.size = " + (viewList == null ? 0 :viewList.size()));
        if (mListener == null) {
            return;
        }
        mListener.onAdViewCreated(viewList, adRequest);
    }
}
