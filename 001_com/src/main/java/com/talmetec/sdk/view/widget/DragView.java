/*
 * A TextView the user moves by changing its translation as the finger drags. On release it tests
 * whether its centre lies inside the target's hit rect. If so it calls the callback and stays
 * where it is; otherwise it returns to translation 0.
 */
package com.talmetec.sdk.view.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * A label the user drags with a finger; released with its centre over the target view, it
 * reports the drag as finished, otherwise it springs back.
 */
public class DragView extends TextView {
    private View targetView;
    private DragCallback callback;
    private float downX;
    private float downY;

    public interface DragCallback {
        void onDragFinished();
    }

    public DragView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTargetView(View targetView, DragCallback callback) {
        this.targetView = targetView;
        this.callback = callback;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The offset subtracts the current translation, so a new drag carries on from
                // where the view rests. Example: translation 50 and raw X 300 give downX 250, and
                // moving to 320 sets translation 70.
                downX = event.getRawX() - getTranslationX();
                downY = event.getRawY() - getTranslationY();
                return true;
            case MotionEvent.ACTION_MOVE:
                setTranslationX(event.getRawX() - downX);
                setTranslationY(event.getRawY() - downY);
                return true;
            case MotionEvent.ACTION_UP:
                if (isOverTarget()) {
                    if (callback != null) {
                        callback.onDragFinished();
                    }
                } else {
                    setTranslationX(0);
                    setTranslationY(0);
                }
                return true;
            default:
                // Other actions, ACTION_CANCEL among them, go to TextView's own handling.
                return super.onTouchEvent(event);
        }
    }

    boolean isOverTarget() {
        if (targetView == null) {
            return false;
        }
        Rect target = new Rect();
        targetView.getHitRect(target);
        // getHitRect is in the target's parent coordinates and this centre is in this view's
        // parent coordinates, so the test only matches correctly when both views share a parent.
        int centreX = (int) (getLeft() + getTranslationX() + getWidth() / 2f);
        int centreY = (int) (getTop() + getTranslationY() + getHeight() / 2f);
        return target.contains(centreX, centreY);
    }
}
