package com.lanrera.zxbook.reader;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * The reader screen's root: lets a listener (the ad helper) see every touch before the pages do.
 */
public class ReaderContainer extends FrameLayout {
    public interface OnDispatchTouchEventListener {
        void onDispatchTouchEvent(MotionEvent ev);
    }

    /** A view laid over the pages (an interstitial ad) that takes touches while it shows. */
    public interface ContainerListener {
        boolean isAdAvailable();

        void onHide();

        void handleTouch(MotionEvent event);
    }

    private OnDispatchTouchEventListener listener;

    public ReaderContainer(Context context) {
        super(context);
    }

    public ReaderContainer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDispatchTouchEventListener(OnDispatchTouchEventListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (listener != null) {
            listener.onDispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }
}
