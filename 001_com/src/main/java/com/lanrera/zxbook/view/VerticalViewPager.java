/*
 * Makes ViewPager page vertically. Touch events reach it with x and y swapped and scaled to the
 * other axis, and a page transformer cancels the horizontal slide and replaces it with a vertical
 * one.
 */
package com.lanrera.zxbook.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** A ViewPager paged by vertical swipes: touches are turned a quarter and pages slide up and down. */
public class VerticalViewPager extends ViewPager {
    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(true, (View page, float position) -> {
            // Undoes the pager's own horizontal offset, then moves the page by the same fraction
            // of its height, so position 1 sits one height below.
            page.setTranslationX(page.getWidth() * -position);
            page.setTranslationY(position * page.getHeight());
        });
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    private MotionEvent swapXY(MotionEvent ev) {
        float w = getWidth(), h = getHeight();
        // Maps y/height to x/width and x/width to y/height: on a 1080x1920 view, y 960 becomes x
        // 540. Applied twice, it restores the original point.
        ev.setLocation(ev.getY() / h * w, ev.getX() / w * h);
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // Swaps back because the same event object then goes on to child views or to onTouchEvent.
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(swapXY(ev));
    }
}
