/*
 * Holds the fixed pixel limits of the thumb's travel along the track, plus a thumb height that is
 * set separately from the limits.
 */
package com.lanrera.zxbook.widget.fastscorller;

/** The track span (px) the thumb's top may move in. */
public class ScrollBounds {
    private final float min;
    private final float max;
    /**
     * Stays 0 until setThumbHeight is called.
     */
    private float thumbHeight;

    public ScrollBounds(float min, float max) {
        this.min = min;
        this.max = max;
    }

    public float getMin() {
        return min;
    }

    public float getMax() {
        return max;
    }

    public float getThumbHeight() {
        return thumbHeight;
    }

    public void setThumbHeight(float thumbHeight) {
        this.thumbHeight = thumbHeight;
    }
}
