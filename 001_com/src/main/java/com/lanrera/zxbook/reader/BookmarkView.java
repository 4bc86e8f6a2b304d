/*
 * Keeps a bookmark icon in step with the pull-down drag reported by ReaderContainerLayout, using
 * the reader set through setReader to learn whether the current page is bookmarked.
 */
package com.lanrera.zxbook.reader;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lanrera.zxbook.reader.config.ReadingConfig;

public class BookmarkView extends ImageView implements ReaderContainerLayout.ScrollListener {

    private ObjectAnimator animator;
    private ReaderPresenter reader;

    public void setReader(ReaderPresenter reader) {
        this.reader = reader;
    }

    public BookmarkView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDragStart() {
        if (animator != null && animator.isStarted()) {
            animator.cancel();
        }
        // Each drag starts with the icon hidden, fully opaque and showing the added drawable,
        // which clears any fade left over from the previous drag.
        setBackground(ReadingConfig.getInstance().getThemeStyle().getBookmarkAddedDrawable());
        setAlpha(1.0f);
        setVisibility(INVISIBLE);
    }

    @Override
    public void onDragMove(PointF startPoint, PointF currPoint) {
    }

    @Override
    public void onDragFlip(boolean flip) {
        // Only a bookmarked page reacts: past the threshold, where a release deletes, the icon
        // hides, and back under it the icon shows again.
        if (reader.hasBookmark()) {
            setVisibility(flip ? INVISIBLE : VISIBLE);
        }
    }

    @Override
    public void onDragEnd(boolean flipped) {
        setVisibility(reader.hasBookmark() ? VISIBLE : INVISIBLE);
    }

    @Override
    public void onDragReset() {
        // Fades from opaque to clear over 400 ms once the settle scroll ends; the visibility set
        // in onDragEnd is left as it is.
        animator = ObjectAnimator.ofFloat(this, "alpha", 1, 0);
        animator.setDuration(400);
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null && animator.isStarted()) {
            animator.cancel();
        }
    }
}
