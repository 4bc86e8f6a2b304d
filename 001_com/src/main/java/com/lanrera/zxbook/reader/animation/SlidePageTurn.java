/*
 * Touch moves follow the finger only after isVerticalSwipe first returns true. A fling then shifts
 * or reveals a neighbouring page, or else continues the motion with a Scroller. computeScroll
 * copies the scroller's position into the touch point each frame and settles the offset when the
 * scroll ends.
 */
package com.lanrera.zxbook.reader.animation;

import android.graphics.PointF;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.widget.Scroller;

import com.lanrera.zxbook.reader.render.PagePosition;

/**
 * 上下滚动
 */
public class SlidePageTurn extends MoveAnimation {

    private Scroller scroller;
    private boolean dragging;
    private final int duration = 1000;

    public SlidePageTurn(ReaderView view) {
        super(view);
        // The path interpolator with control points (0, 0.15) and (0.32, 1) starts fast and eases
        // out toward the end of the scroll.
        scroller = new Scroller(view.getContext(), PathInterpolatorCompat.create(0f, 0.15f, 0.32f, 1f));
    }

    @Override
    public void onDown(PointF downPoint) {
        onStart();
        // Stays true until a move counts as a vertical swipe; while it is true, moves are ignored
        // and flings do nothing.
        dragging = true;
        setStartPoint(downPoint);
        setTouchPoint(downPoint);
    }

    @Override
    public void onMove(PointF previousPoint, PointF currentPoint) {
        if (dragging) {
            if (isVerticalSwipe(previousPoint, currentPoint)) {
                dragging = false;
            }
        }
        if (!dragging) {
            setTouchPoint(currentPoint);
            postInvalidate();
        }
    }

    @Override
    public void onFling(PointF downPoint, PointF upPoint, float touchSlop, float flingSpeed) {
        if (dragging) return;
        boolean moveNext = isDraggingBack(downPoint, upPoint, getExtraOffset());

        if (canReveal(moveNext)) {
            resetPage(moveNext ? PagePosition.NEXT : PagePosition.PREVIOUS);
            resetOffset();
            postInvalidate();
            return;
        }
        if (hasNextPage(moveNext)) {
            shiftPage(moveNext ? PagePosition.NEXT : PagePosition.PREVIOUS);
            return;
        }

        // An empty page is drawn again first (its chapter may have loaded since); only a page that
        // is still empty then is revealed.
        if (hasPrevPage(moveNext)) {
            refreshView();
            getPageBitmap(moveNext ? PagePosition.NEXT : PagePosition.PREVIOUS);
        }

        if (hasPrevPage(moveNext)) {
            revealPage(moveNext ? PagePosition.NEXT : PagePosition.PREVIOUS);
            return;
        }

        // Equals flingSpeed / 4 truncated toward zero: a speed of 2000 gives 500 pixels, and any
        // speed strictly between -4 and 4 gives 0.
        int distance = (int) (1000 * (flingSpeed / 1000) / 4);

        if (distance == 0) {
            // With no distance to travel, the offset is settled at once instead of starting a
            // zero-length scroll.
            settlePage();
            postInvalidate();
            return;
        }

        // Scrolls only along y, starting at the current touch point and running for the fixed 1000
        // ms duration.
        scroller.startScroll(0, (int) getTouchPoint().y, 0, distance, duration);
        postInvalidate();
    }

    private void settlePage() {
        setExtraOffset(getMoveDistance());
        setTouchPoint(getStartPoint());
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int x = scroller.getCurrX();
            int y = scroller.getCurrY();

            getTouchPoint().set(x, y);
            if (scroller.isFinished()) {
                settlePage();
                stopPageTurn();
                refreshView();
            }
            postInvalidate();
        }
    }

    @Override
    protected void onFlip(boolean turnForward) {
        forwardToView(turnForward ? "turn_next_page" : "turn_previous_page", "turn_page_by_slide");
    }

    @Override
    public void onStart() {
        // A new gesture that arrives during a fling freezes the page where the scroll is now,
        // before forceFinished stops it.
        if (!scroller.isFinished()) {
            settlePage();

            scroller.forceFinished(true);
            postInvalidate();
        }
    }
}
