package com.lanrera.zxbook.widget.swipeback;

import android.view.MotionEvent;
import android.view.View;

/**
 * Tracks a drag that starts at a tracked screen edge (1 left, 2 right) and reports whether it went
 * past a third of the width.
 */
public class SwipeBackLayout {
    private int edgeFlags = 1;
    private float downX = -1;

    public void setEdgeTrackingEnabled(int edgeFlags) {
        this.edgeFlags = edgeFlags;
    }

    /** @return true when the drag just ended past the threshold. */
    boolean onTouch(View root, MotionEvent ev) {
        int width = root.getWidth();
        float edge = 20 * root.getResources().getDisplayMetrics().density;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float x = ev.getX();
                downX = ((edgeFlags & 1) != 0 && x < edge) || ((edgeFlags & 2) != 0 && x > width - edge) ? x : -1;
                return false;
            case MotionEvent.ACTION_UP:
                boolean done = downX >= 0 && Math.abs(ev.getX() - downX) > width / 3f;
                downX = -1;
                return done;
            default:
                return false;
        }
    }
}
