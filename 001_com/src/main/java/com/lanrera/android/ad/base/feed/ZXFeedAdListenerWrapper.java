/*
 * Logs each feed-ad callback and then forwards it to the app listener held in the inherited
 * mListener. No event is reported here; both methods only log and pass the call on.
 */
package com.lanrera.android.ad.base.feed;

import android.support.annotation.Keep;
import android.view.View;

import com.lanrera.android.ad.base.AdListenerWrapper;
import com.lanrera.android.ad.base.AdRequest;
import com.lanrera.android.ad.base.IAdConfig;
import com.lanrera.android.logger.Logger;

import java.util.List;

@Keep
public class ZXFeedAdListenerWrapper extends AdListenerWrapper<ZXFeedAdListener> implements ZXFeedAdListener {

    /**
     * The config goes to the base wrapper, which also supplies mListener.
     */
    public ZXFeedAdListenerWrapper(IAdConfig adConfig) {
        super(adConfig);
    }

    @Override
    public void onAdViewCreated(List<View> viewList, AdRequest adRequest) {
        // A null list is logged as size 0, so building the log text never throws.
        Logger.d("ZxAdLogger", "ZXFeedAdListenerWrapper --- onAdViewCreated() called: viewList.size = " + (viewList == null ? 0 :viewList.size()));
        mListener.onAdViewCreated(viewList, adRequest);
    }

    @Override
    public void onAdFreeClicked() {
        Logger.d("ZxAdLogger", "ZXFeedAdListenerWrapper --- onAdFreeClicked() called");
        mListener.onAdFreeClicked();
    }
}
