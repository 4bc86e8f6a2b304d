/*
 * Maps a touch's y on the track to a 0..1 progress from ScrollBounds; subclasses supply the rest
 * of ScrollProgressCalculator.
 */
package com.lanrera.zxbook.widget.fastscorller;

import android.view.MotionEvent;

/** Turns a touch on the track into a 0..1 scroll progress. */
public abstract class ScrollProgressCalculatorBase implements ScrollProgressCalculator {
    private final ScrollBounds bounds;

    public ScrollProgressCalculatorBase(ScrollBounds bounds) {
        this.bounds = bounds;
    }

    @Override
    public float calculateTouchProgress(MotionEvent event) {
        // Measures from the thumb's centre, so the finger holds the middle of the thumb.
        float y = event.getY() - bounds.getThumbHeight() / 2;
        // With min 0, max 400 and thumb 40, a touch at 220 gives y 200 and progress 0.5; results
        // outside 0..1 are clamped.
        float progress = (y - bounds.getMin()) / (bounds.getMax() - bounds.getMin());
        return Math.max(0f, Math.min(1f, progress));
    }
}
