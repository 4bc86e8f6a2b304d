/*
 * Logs each feed-specific event and forwards it to the wrapped FeedAdListener, doing nothing more
 * when that listener is null.
 */
package com.lanrera.android.ad.base.feed;

import android.view.View;

import com.lanrera.android.ad.base.AdCallback;
import com.lanrera.android.ad.base.AdListenerWrapper;
import com.lanrera.android.log.Logger2;

import java.util.List;

public class FeedAdListenerWrapper extends AdListenerWrapper implements FeedAdListener {
    /**
     * Feed-typed reference to the same listener handed to the base class, used so the feed events
     * can be forwarded.
     */
    private FeedAdListener listener;
    public FeedAdListenerWrapper(FeedAdListener listener) {
        super(listener);
        this.listener = listener;
    }

    @Override
    public void onAdViewCreated(List<View> views, AdCallback loadCallback) {
        // A null list is logged as size 0 and still forwarded unchanged.
        Logger2.debug("ZxAdLogger", "ZXFeedAdListenerWrapper --- onAdViewCreated() called: viewList.size = " + (views == null ? 0 : views.size()));
        if (listener == null) {
            return;
        }
        listener.onAdViewCreated(views, loadCallback);
    }

    @Override
    public void onAdFreeClicked() {
        Logger2.debug("ZxAdLogger", "ZXFeedAdListenerWrapper --- onAdFreeClicked() called");
        if (listener == null) {
            return;
        }
        listener.onAdFreeClicked();
    }
}
