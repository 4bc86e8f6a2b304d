/*
 * Maps progress to a thumb coordinate by multiplying it by the bounds' max and clamping into
 * min..max; 0.5 with max 400 gives 200.
 */
package com.lanrera.zxbook.widget.fastscorller;

public class ThumbPositionCalculator {
    private final ScrollBounds bounds;

    public ThumbPositionCalculator(ScrollBounds bounds) {
        this.bounds = bounds;
    }

    public float calculatePosition(float progress) {
        return Math.max(bounds.getMin(), Math.min(progress * bounds.getMax(), bounds.getMax()));
    }
}
