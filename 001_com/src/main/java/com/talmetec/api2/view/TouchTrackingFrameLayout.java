/*
 * Records where and when a touch starts and ends on this layout into the public clickInfo, and
 * passes every event on to the normal FrameLayout dispatch so that children still receive it.
 * Subclasses or callers can read clickInfo after a tap to get its coordinates and the view size.
 */
package com.talmetec.api2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.talmetec.api2.model.ClickInfo;

public abstract class TouchTrackingFrameLayout extends FrameLayout {

    /**
     * 广告点击位置DOWN 坐标 + UP 坐标
     */
    public ClickInfo clickInfo = new ClickInfo();


    public TouchTrackingFrameLayout(Context context, AttributeSet androidAttr) {
        super(context, androidAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Coordinates are relative to this view and truncated to int, so 10.7 becomes 10.
                // The times are wall-clock milliseconds, not the event's own timestamp.
                int x = (int) event.getX();
                int y = (int) event.getY();
                clickInfo.downX = x;
                clickInfo.downY = y;
                clickInfo.eventTimeStart = System.currentTimeMillis();
                break;
            }

            case MotionEvent.ACTION_UP: {

                clickInfo.upX = (int) event.getX();
                clickInfo.upY = (int) event.getY();
                clickInfo.eventTimeEnd = System.currentTimeMillis();
                clickInfo.width = getWidth();
                clickInfo.height = getHeight();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                break;
            }

        }
        return super.dispatchTouchEvent(event);
    }

}
