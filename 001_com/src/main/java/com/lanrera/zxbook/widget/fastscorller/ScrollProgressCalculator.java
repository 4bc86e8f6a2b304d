/*
 * Adds mapping a touch event to progress on top of RecyclerView progress.
 */
package com.lanrera.zxbook.widget.fastscorller;

import android.view.MotionEvent;

public interface ScrollProgressCalculator extends RecyclerScrollCalculator {
    float calculateTouchProgress(MotionEvent event);
}
