/*
 * Reports a local exposure the first time an ad view is attached to a window. listen registers the
 * helper on the view. The first attach fires the optional exposed listener and, for
 * AdListenerWrapper listeners, a local-exposed stats event. The registration is dropped on the
 * first detach or on release, so listen has to run before the view is attached for anything to be
 * reported.
 */
package com.lanrera.android.ad.base;

import android.support.annotation.Keep;
import android.view.View;

import com.lanrera.android.ad.base.stats.StatsConsts;
import com.lanrera.android.log.Logger2;

import java.util.HashMap;

public class AdViewAttachStateHelper implements View.OnAttachStateChangeListener {

    private final View view;
    private final AdListener adListener;
    /**
     * Stays true once set, so this helper reports exposure at most once even if it is registered
     * again.
     */
    private boolean attached;
    private ICustomAdExposedListener exposedListener;

    @Keep
    public AdViewAttachStateHelper(View view, AdListener adListener) {
        this.view = view;
        this.adListener = adListener;
    }

    public void setExposedListener(ICustomAdExposedListener exposedListener) {
        this.exposedListener = exposedListener;
    }

    @Keep
    public void listen() {
        if (view != null) {
            view.addOnAttachStateChangeListener(this);
        }
    }

    @Keep
    public void release() {
        removeAttachListener();
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        if (!attached) {
            Logger2.debug("ZxAdLogger", "AdViewAttachStateHelper AdBackupList attached, start ad exposed");
            attached = true;
            if (exposedListener != null) {
                exposedListener.onLocalExposed();
            }
            // Only the wrapper type can carry the stats event, which is sent with an empty
            // parameter map.
            if (adListener instanceof AdListenerWrapper) {
                ((AdListenerWrapper) adListener).reportEventWithParams(StatsConsts.AD_LOCAL_EXPOSED, new HashMap<String, String>());
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        removeAttachListener();
    }

    private void removeAttachListener() {
        if (view != null) {
            view.removeOnAttachStateChangeListener(this);
        }
    }

    @Keep
    public interface ICustomAdExposedListener {
        /**
         * 广告视图首次附加到窗口时回调
         */
        void onLocalExposed();
    }
}
