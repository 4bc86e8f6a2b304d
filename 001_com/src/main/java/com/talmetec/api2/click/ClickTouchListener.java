/*
 * Records where and when a view was touched into a shared ClickInfo and reports the first click on
 * that view. One object serves as both touch and click listener, so by the time onClick runs the
 * ACTION_UP values are already filled in.
 */
package com.talmetec.api2.click;

import android.view.MotionEvent;
import android.view.View;

import com.talmetec.api2.model.ClickInfo;

/**
 * Detecting received Touch and Click events
 *
 */
public class ClickTouchListener implements View.OnClickListener, View.OnTouchListener {

    private ClickInfo touchData;
    private View view;
    private ClickCallback callback;
    /**
     * Caps callbacks at one per listener instance; later clicks on the same view are ignored.
     */
    private int clickCount = 0;

    public ClickTouchListener(ClickCallback callback) {
        this.callback = callback;
    }

    /**
     * Binds a new listener to the target view; returns null if the view or callback is null
     * @param targetView
     * @param callback
     * @param touchData
     */
    public static ClickTouchListener bind(View targetView, ClickCallback callback, ClickInfo touchData) {
        if (targetView != null && callback != null) {
            ClickTouchListener handler = new ClickTouchListener(callback);
            handler.view = targetView;
            handler.touchData =touchData;
            targetView.setOnTouchListener(handler);
            targetView.setOnClickListener(handler);
            return handler;
        } else {
            return null;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchData.downX = (int) event.getX();
                touchData.downY = (int) event.getY();
                touchData.eventTimeStart = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_UP:
                touchData.upX = (int) event.getX();
                touchData.upY = (int) event.getY();
                touchData.eventTimeEnd = System.currentTimeMillis();
                // View size is taken at release, so the width and height values match the view as
                // it was clicked.
                touchData.width = view.getWidth();
                touchData.height = view.getHeight();
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (callback != null && clickCount < 1) {
            clickCount++;
            callback.onClicked(v,touchData );
        }
    }

    public interface ClickCallback {
        void onClicked(View v, ClickInfo touchData);
    }
}
