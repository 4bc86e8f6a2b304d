/*
 * Vertical fast scroller that gives FastScrollerBase its layout and builds its progress and thumb
 * calculators from the track and thumb geometry. Both calculators stay null until updateBounds has
 * run. Before that, getScrollProgressCalculator returns null and moveThumb does nothing. Each
 * updateBounds call replaces both calculators with new ones that share one fresh ScrollBounds.
 */
package com.lanrera.zxbook.widget.fastscorller;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.lanrera.zxbook.R;

public class VerticalRecyclerViewFastScroller extends FastScrollerBase {

    @Nullable
    private ScrollProgressCalculatorBase scrollCalculator;
    @Nullable
    private ThumbPositionCalculator positionCalculator;
    private ScrollBounds bounds;

    public VerticalRecyclerViewFastScroller(Context context) {
        this(context, null);
    }

    public VerticalRecyclerViewFastScroller(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalRecyclerViewFastScroller(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.vertical_recycler_fast_scroller_layout;
    }

    @Nullable
    @Override
    protected ScrollProgressCalculator getScrollProgressCalculator() {
        return scrollCalculator;
    }

    @Override
    public void moveThumb(float touchProgress) {
        if (positionCalculator == null) {
            return;
        }
        thumb.setY(positionCalculator.calculatePosition(touchProgress));
    }

    @Override
    protected void updateBounds() {
        final float min = track.getY();
        // max is where the thumb's top sits when the thumb touches the track end; track y 20,
        // height 500 and thumb 50 give bounds 20..470.
        final float max = track.getY() + track.getHeight() - thumb.getHeight();
        bounds = new ScrollBounds(min, max);
        bounds.setThumbHeight(thumb.getHeight());

        scrollCalculator = new ScrollOffsetCalculator(bounds);
        positionCalculator = new ThumbPositionCalculator(bounds);
    }
}
