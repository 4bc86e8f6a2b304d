/*
 * Handles taps and swipes. onMove fixes the direction from the first move and records whether
 * later moves went back against it. onUp or onFling then either sends a missing or edge page to
 * the view or starts the scroller. computeScroll applies the scroller's final point on its first
 * call and settles the turn.
 */
package com.lanrera.zxbook.reader.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.render.PagePosition;

/**
 * Turns pages without visible motion: draw shows only CURRENT, and the scroller runs with
 * zero duration.
 */
public class TouchPageTurn extends PageTurn {

    private PointF currentPoint = new PointF();

    /**
     * Zero on both axes marks that no move has been accepted yet in this gesture; onMove uses that
     * to pick the direction.
     */
    private PointF movePoint = new PointF();

    private PointF startPoint = new PointF();

    private Scroller scroller;
    private boolean turnNext;
    /**
     * Set when the latest move went against turnNext; settlePage then calls finishTurn instead of
     * setTurnForward.
     */
    private boolean shouldCommit;

    public TouchPageTurn(ReaderView view) {
        super(view);
        scroller = new Scroller(view.getContext(), new LinearInterpolator());
    }

    @Override
    public void draw(Canvas canvas) {
        Bitmap currentPage = getPageBitmap(PagePosition.CURRENT);
        canvas.drawBitmap(currentPage, 0, 0, null);
        // The neighbour bitmaps are fetched and discarded; only the side effects of fetching them
        // matter here.
        getPageBitmap(PagePosition.NEXT);
        getPageBitmap(PagePosition.PREVIOUS);
    }

    @Override
    public void onDown(PointF downPoint) {
        // Settles any turn still pending from the last gesture, so it is not lost when the state
        // is reset.
        abortScroll();
        startPoint.set(downPoint);
        movePoint.set(0, 0);
        currentPoint.set(downPoint);
        turnNext = false;
        shouldCommit = false;
    }

    @Override
    public void onMove(PointF from, PointF to) {
        boolean isH = ReadingConfig.getInstance().isHorizontal();
        if (movePoint.x == 0 && movePoint.y == 0) {
            turnNext = isH ? to.x < from.x : to.y < from.y;
            PagePosition position = turnNext ? PagePosition.NEXT : PagePosition.PREVIOUS;
            if (isPageMissing(position)) {
                // Returning before movePoint is set leaves this as the first move, so the
                // direction is chosen again on the next step.
                return;
            }
            if (isEdgePage(position)) {
                return;
            }
        } else {
            if (isH) {
                if (turnNext) {
                    // Reflects only the latest step: with turnNext horizontal, a step from x 500
                    // to 520 sets it and a step to 480 clears it.
                    shouldCommit = to.x > currentPoint.x;
                } else {
                    shouldCommit = to.x < currentPoint.x;
                }
            } else {
                if (turnNext) {
                    shouldCommit = to.y > currentPoint.y;
                } else {
                    shouldCommit = to.y < currentPoint.y;
                }
            }
        }
        movePoint.set(to);
        currentPoint.set(to);
        invalidateView();
    }

    @Override
    public void onUp(PointF touchPoint) {
        currentPoint.set(touchPoint);
        if (ReadingConfig.getInstance().isClickLeftToTurnPageBack()) {
            // The right half turns forward, and the left half, including the exact middle, turns
            // back; getViewWidth() / 2 is integer division.
            if (touchPoint.x > getViewWidth() / 2) {
                turnNext = true;
            } else {
                turnNext = false;
            }
        } else {
            // Every tap turns forward here. A tap in the left or top half is mirrored, so with a
            // width of 1080 a tap at x 200 becomes x 880, and startPoint is set to match so no
            // drag distance remains.
            turnNext = true;
            if (touchPoint.x < getViewWidth() / 2) {
                currentPoint.x = getViewWidth() - touchPoint.x;
            }

            if (touchPoint.y < getViewHeight() / 2) {
                currentPoint.y = getViewHeight() - touchPoint.y;
            }
            startPoint.set(currentPoint);
        }

        PagePosition position = turnNext ? PagePosition.NEXT : PagePosition.PREVIOUS;
        // A missing or edge page is handed to the view, and neither case starts the scroll or
        // records the event.
        if (isPageMissing(position)) {
            goToPage(position);
            return;
        }
        if (isEdgePage(position)) {
            turnToPage(position);
            return;
        }
        startScroll();
        invalidateView();
        trackTurnEvent(turnNext ? "turn_next_page" : "turn_previous_page", "turn_page_by_click");
    }

    @Override
    public void onFling(PointF from, PointF to, float touchSlop, float flingSpeed) {
        // turnNext comes from onMove's first-move check, which sets it even when that move was
        // rejected.
        PagePosition position = turnNext ? PagePosition.NEXT : PagePosition.PREVIOUS;
        if (isPageMissing(position)) {
            goToPage(position);
            return;
        }
        if (isEdgePage(position)) {
            turnToPage(position);
            return;
        }
        startScroll();
        invalidateView();
        if (!shouldCommit) {
            trackTurnEvent(turnNext ? "turn_next_page" : "turn_previous_page", "turn_page_by_slide");
        }
    }

    private void startScroll() {
        boolean isH = ReadingConfig.getInstance().isHorizontal();
        int width = getViewWidth();
        int height = getViewHeight();
        int startX, startY, dX = 0, dY = 0;
        if (isH) {
            startX = (int) currentPoint.x;
            // Remaining distance to a full page: width 1080, start x 900 and current x 600 give
            // 1080 - 300 = 780. Without shouldCommit dX is -780, ending at -180; with it dX is
            // 1080 - 780 = 300, ending back at 900. A backward turn negates either value.
            int distance = (int) (width - Math.abs(startPoint.x - currentPoint.x));
            if (shouldCommit) {
                dX = width - Math.min(distance, width);
            } else {
                dX = -distance;
            }

            if (!turnNext) {
                dX = -dX;
            }
            startY = 0;
            dY = 0;
        } else {
            startY = (int) currentPoint.y;
            int distance = (int) (height - Math.abs(startPoint.y - currentPoint.y));
            if (shouldCommit) {
                dY = height - Math.min(distance, height);
            } else {
                dY = -distance;
            }

            if (!turnNext) {
                dY = -dY;
            }
            startX = 0;
            dX = 0;
        }
        scroller.startScroll(startX, startY, dX, dY, 0);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int x = scroller.getCurrX();
            int y = scroller.getCurrY();

            currentPoint.set(x, y);

            if (scroller.getFinalX() == x && scroller.getFinalY() == y) {
                settlePage();
            }
            postInvalidateView();
        }
    }

    private void settlePage() {
        if (!shouldCommit) {
            setTurnForward(turnNext);
        } else {
            finishTurn();
        }
    }

    public void abortScroll() {
        // Only a scroll that has started but not yet been computed is unfinished; it is jumped to
        // its end and settled just as computeScroll would do.
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
            int x = scroller.getFinalX();
            int y = scroller.getFinalY();
            currentPoint.set(x, y);
            settlePage();
            postInvalidateView();
        }
    }
}
