/*
 * Forwards its view lifecycle to one AdWindowListener: each draw after the children are drawn,
 * attach, detach and window visibility changes.
 */
package com.talmetec.sdk.client.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.talmetec.api2.ad.AdWindowListener;
import com.talmetec.api2.view.TouchTrackingFrameLayout;

/**
 * Container of an own-server ad: records the touch and tells its listener about draw, attach,
 * detach and visibility.
 */
public class AdLayout extends TouchTrackingFrameLayout {
    /**
     * Must not be null, because the overrides call it without a check; it starts as
     * AdWindowListener.EMPTY for that reason.
     */
    private AdWindowListener listener = AdWindowListener.EMPTY;

    public AdLayout(Context context) {
        this(context, null);
    }

    public AdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clears the ViewGroup's default no-draw flag so that this view takes part in drawing.
        setWillNotDraw(false);
    }

    public void setViewStatusListenerJuHeApi(AdWindowListener listener) {
        this.listener = listener;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The children are drawn first, so the listener gets the canvas with the ad content
        // already on it.
        super.dispatchDraw(canvas);
        listener.onDraw(canvas);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        listener.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        listener.onDetachedFromWindow();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        listener.onWindowVisibilityChanged(visibility);
    }
}
