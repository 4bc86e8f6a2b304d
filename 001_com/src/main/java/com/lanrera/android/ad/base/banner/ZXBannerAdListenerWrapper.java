/*
 * Passes banner callbacks to the wrapped listener, and does nothing when no listener is set. A
 * dislike confirmation is also reported to stats before it is passed on; view creation is
 * forwarded without stats.
 */
package com.lanrera.android.ad.base.banner;

import android.support.annotation.Keep;
import android.view.View;

import com.lanrera.android.ad.base.AdListenerWrapper;
import com.lanrera.android.ad.base.AdRequest;
import com.lanrera.android.ad.base.IAdConfig;

import java.util.HashMap;
import java.util.List;

@Keep
public class ZXBannerAdListenerWrapper extends AdListenerWrapper<ZXBannerAdListener> implements ZXBannerAdListener {
    public ZXBannerAdListenerWrapper(IAdConfig adConfig) {
        super(adConfig);
    }

    @Override
    public void onDislikeConfirmClick() {
        if (mListener == null) {
            return;
        }
        // Records the close as click_close_ad with no extra parameters, before the listener hears
        // of it, and only when a listener is present.
        onAdStats("click_close_ad", new HashMap<>());
        mListener.onDislikeConfirmClick();
    }

    @Override
    public void onAdViewCreated(List<View> views,AdRequest adRequest) {
        if (mListener == null) {
            return;
        }
        mListener.onAdViewCreated(views,adRequest);
    }


}
