/*
 * Turns a view's raw touch events into gesture callbacks for one listener. A down records the
 * start point. Moves become a scroll only once the finger has gone further than the scaled system
 * touch slop. Up and cancel are passed on. The down point, the last move point and the scrolling
 * flag are shared between calls, so a gesture's moves only make sense after its ACTION_DOWN has
 * reset them.
 */
package com.lanrera.zxbook.reader;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Turns a view's touch events into down, scroll (with its begin), up and cancel for a listener.
 * The boolean passed with a scroll tells whether it is mostly horizontal.
 */
public class TouchHandler {
    public interface TouchListener {
        boolean onDown(PointF point);

        void onUp(PointF point);

        void onScrollBegin(PointF down, PointF current, boolean horizontal);

        void onScroll(PointF down, PointF current, float dx, float dy, boolean horizontal);

        void onCancel(PointF point, boolean scrolled);

        void onReset();
    }

    private final TouchListener listener;
    private final int touchSlop;
    private final PointF down = new PointF();
    /**
     * Point of the previous move, so onScroll's dx and dy are steps since that event, not totals
     * since the down.
     */
    private final PointF last = new PointF();
    private boolean scrolling;

    public TouchHandler(Context context, TouchListener listener) {
        this.listener = listener;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public boolean onTouch(View v, MotionEvent event) {
        PointF point = new PointF(event.getX(), event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down.set(point);
                last.set(point);
                scrolling = false;
                return listener.onDown(point);
            case MotionEvent.ACTION_MOVE:
                // Measured from the down point, so the direction follows the whole drag; equal
                // travel on both axes counts as vertical.
                boolean horizontal = Math.abs(point.x - down.x) > Math.abs(point.y - down.y);
                // Straight-line distance from the down point: with a slop of 16 px, a move of (10,
                // 13) is about 16.4 and begins the scroll.
                if (!scrolling && Math.hypot(point.x - down.x, point.y - down.y) > touchSlop) {
                    scrolling = true;
                    listener.onScrollBegin(down, point, horizontal);
                }
                if (scrolling) {
                    listener.onScroll(down, point, point.x - last.x, point.y - last.y, horizontal);
                }
                last.set(point);
                return true;
            case MotionEvent.ACTION_UP:
                listener.onUp(point);
                return true;
            case MotionEvent.ACTION_CANCEL:
                listener.onCancel(point, scrolling);
                return true;
            default:
                return false;
        }
    }

    public void release() {
        listener.onReset();
    }
}
