/*
 * Turns raw touch events on a view into down, long-press, scroll, fling, tap and cancel callbacks
 * on a GestureCallback. ACTION_DOWN records the start point and, if the callback accepts it, arms
 * a long press by posting this object as a Runnable on a main-thread Handler. Moving beyond the
 * touch slop ends click candidacy, reports a scroll and disarms the long press. ACTION_UP reports
 * a tap while still a click candidate, otherwise a fling with velocity from a VelocityTracker.
 * Scroll, fling and tap callbacks carry whether the long press already fired; release() removes a
 * pending long press.
 */
package com.lanrera.zxbook.reader;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

public class TouchGestureHandler implements View.OnTouchListener, Runnable {
    private GestureCallback callback;
    private PointF downPoint = new PointF();
    private PointF lastPoint = new PointF();
    /**
     * Squared so the slop test can compare dx*dx + dy*dy without a square root; a slop of 8 px
     * gives 64.
     */
    private int touchSlopSquared;
    /**
     * Cleared on each armed ACTION_DOWN and set by run(), so it tells later callbacks of the same
     * gesture whether a long press happened.
     */
    private boolean longPressFired = false;
    /**
     * Obtained lazily on the first event and recycled on ACTION_UP or ACTION_CANCEL, so one
     * tracker spans one gesture.
     */
    private VelocityTracker velocityTracker;
    private int maxFlingVelocity;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * True from ACTION_DOWN until movement exceeds the slop; on ACTION_UP it decides between a tap
     * and a fling.
     */
    private boolean isClickCandidate;
    private int longPressTimeout;

    public TouchGestureHandler(Context context, @NonNull GestureCallback callback) {
        this.callback = callback;
        int slop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.touchSlopSquared = slop * slop;
        this.maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        this.longPressTimeout = ViewConfiguration.getLongPressTimeout();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downPoint.set(x, y);
                lastPoint.set(downPoint);
                isClickCandidate = true;
                if (!shouldHandleDown(downPoint)) {
                    return false;
                }
                scheduleLongPress();
                break;
            case MotionEvent.ACTION_UP:
                cancelLongPress();
                lastPoint.set(x, y);
                if (isClickCandidate) {
                    notifyTap(lastPoint);
                } else {
                    // Units of 1000 give pixels per second, clamped to maxFlingVelocity. Any
                    // ACTION_UP after scrolling is reported as a fling, even when slow, so the
                    // callback must judge the velocity itself.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    float velocityX = velocityTracker.getXVelocity();
                    float velocityY = velocityTracker.getYVelocity();
                    notifyFling(downPoint, lastPoint, velocityX, velocityY);
                }
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Previous minus current, so the values are positive when the finger moves left or
                // up.
                float distanceX = lastPoint.x - x;
                float distanceY = lastPoint.y - y;
                lastPoint.set(x, y);
                if (isClickCandidate) {
                    int dx = (int) (x - downPoint.x);
                    int dy = (int) (y - downPoint.y);
                    // dx and dy are truncated to int first. Example: with a slop of 8 (squared
                    // 64), a move of 6 px on each axis gives 72 > 64, so scrolling starts and
                    // click candidacy ends.
                    if (dx * dx + dy * dy > touchSlopSquared) {
                        notifyScroll(downPoint, lastPoint);
                        isClickCandidate = false;
                        cancelLongPress();
                    }
                } else if (Math.abs(distanceX) >= 1.0f || Math.abs(distanceY) >= 1.0f) {
                    notifyScroll(downPoint, lastPoint);
                    cancelLongPress();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // Unlike the other actions, cancel returns false after notifying the callback and
                // cleaning up.
                notifyCancel();
                cancelLongPress();
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                return false;
        }
        return true;
    }

    private void scheduleLongPress() {
        longPressFired = false;
        // The long press fires after the system timeout unless ACTION_UP, ACTION_CANCEL, movement
        // beyond the slop, or release() removes it first.
        handler.postDelayed(this, longPressTimeout);
    }

    private void cancelLongPress() {
        handler.removeCallbacks(this);
    }

    public void release() {
        cancelLongPress();
    }

    @Override
    public void run() {
        // Runs on the main looper. The PointF objects passed to callbacks are this handler's own
        // fields and are overwritten by later events, so a callback must copy any point it keeps.
        longPressFired = true;
        notifyLongPress(downPoint);
    }

    private void notifyLongPress(PointF downPoint) {
        callback.onLongPress(downPoint);
    }

    private void notifyScroll(PointF downPoint, PointF lastPoint) {
        callback.onScroll(downPoint, lastPoint, longPressFired);
    }

    private void notifyFling(PointF downPoint, PointF lastPoint, float velocityX, float velocityY) {
        callback.onFling(downPoint, lastPoint, velocityX, velocityY, longPressFired);
    }

    private void notifyTap(PointF lastPoint) {
        callback.onTap(lastPoint, longPressFired);
    }

    private void notifyCancel() {
        callback.onCancel();
    }

    private boolean shouldHandleDown(PointF downPoint) {
        return callback.onDown(downPoint);
    }

    public interface GestureCallback {
        /**
         * Returning false leaves the long press unarmed and makes onTouch return false for that
         * ACTION_DOWN.
         */
        boolean onDown(PointF downPoint);

        void onLongPress(PointF downPoint);

        void onScroll(PointF downPoint, PointF lastPoint, boolean longPress);

        void onFling(PointF downPoint, PointF lastPoint, float velocityX, float velocityY, boolean longPress);

        void onTap(PointF point, boolean longPress);

        void onCancel();
    }
}
