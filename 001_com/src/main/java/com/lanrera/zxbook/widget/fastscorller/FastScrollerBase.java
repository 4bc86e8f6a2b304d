/*
 * Base for a side scroll bar whose thumb follows a RecyclerView and can also drag it. Subclasses
 * supply a layout that holds the views scroll_track and scroll_handle, a ScrollProgressCalculator
 * and the thumb positioning. List scrolls reach moveThumb through the listener from
 * getOnScrollListener, which callers must add to the list themselves. Touches on this view go to a
 * FastScrollerTouchListener, and scrollToProgress moves the list given to setRecyclerView.
 * updateBounds runs after each layout so the bounds match current sizes.
 */
package com.lanrera.zxbook.widget.fastscorller;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.lanrera.zxbook.R;

/**
 * A track with a draggable thumb beside a RecyclerView: scrolling the list moves the thumb,
 * dragging the thumb scrolls the list.
 */
public abstract class FastScrollerBase extends FrameLayout {
    protected View track;
    protected View thumb;
    private RecyclerView recyclerView;
    private final RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            ScrollProgressCalculator calculator = getScrollProgressCalculator();
            // With no calculator, scrolling leaves the thumb where it is.
            if (calculator != null) {
                moveThumb(calculator.calculateProgress(rv));
            }
        }
    };

    public FastScrollerBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflation runs inside this constructor, before any subclass constructor body, so
        // getLayoutResourceId cannot rely on subclass fields set there.
        LayoutInflater.from(context).inflate(getLayoutResourceId(), this, true);
        track = findViewById(R.id.scroll_track);
        thumb = findViewById(R.id.scroll_handle);
        setOnTouchListener(new FastScrollerTouchListener(this));
    }

    protected abstract int getLayoutResourceId();

    @Nullable
    protected abstract ScrollProgressCalculator getScrollProgressCalculator();

    public abstract void moveThumb(float touchProgress);

    protected abstract void updateBounds();

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public RecyclerView.OnScrollListener getOnScrollListener() {
        return onScrollListener;
    }

    public void setHandleBackground(Drawable drawable) {
        thumb.setBackground(drawable);
    }

    public float calculateTouchProgress(MotionEvent event) {
        ScrollProgressCalculator calculator = getScrollProgressCalculator();
        // Without a calculator every touch maps to progress 0.
        return calculator == null ? 0 : calculator.calculateTouchProgress(event);
    }

    public void scrollToProgress(float progress, boolean fromTouch) {
        if (recyclerView == null || recyclerView.getAdapter() == null) {
            return;
        }
        int count = recyclerView.getAdapter().getItemCount();
        // Turns 0..1 progress into an adapter position and clamps it: with 50 items, 0.5 gives 25,
        // and 1.0 gives 50, clamped to 49.
        recyclerView.scrollToPosition((int) Math.min(count - 1, Math.max(0, progress * count)));
        // During a drag the thumb follows the finger directly; scrolls made by the list move it
        // through onScrolled instead.
        if (fromTouch) {
            moveThumb(progress);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Bounds depend on the laid-out sizes, so they are recomputed after every layout pass.
        updateBounds();
    }
}
