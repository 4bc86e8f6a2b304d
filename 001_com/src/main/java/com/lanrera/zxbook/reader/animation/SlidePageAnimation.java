/*
 * Draws and animates a slide-style page turn, horizontally or vertically as ReadingConfig decides.
 * The touch callbacks record the down and current points and choose a direction. draw uses the gap
 * between those points to shift the current page bitmap and reveal a matching strip of the
 * neighbouring page, with a theme shadow at the seam. After a release or fling, startAnimation
 * moves curPoint with a linear Scroller. computeScroll feeds each position back for a redraw.
 * settlePage ends the turn when the scroller reaches its end or is aborted.
 */
package com.lanrera.zxbook.reader.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.render.PagePosition;

public class SlidePageAnimation extends PageTurn {
    /**
     * While true, draw renders both pages of the turn. Otherwise it draws only the current page
     * bitmap.
     */
    private boolean dragging;
    /**
     * True when heading to the next page and false for the previous one. It picks the neighbouring
     * bitmap and the sign of the animation distance.
     */
    private boolean forward;
    /**
     * Set in onMove when the pointer moves back against the chosen direction. When set,
     * startAnimation scrolls back toward the down point, onFling skips tracking, and settlePage
     * calls finishTurn instead of setTurnForward.
     */
    private boolean turnConfirmed;
    private Scroller scroller;

    /**
     * These rectangles are reused on every frame. srcRect and curRect map the current page, and
     * nextRect and dstRect map the neighbouring page.
     */
    private Rect srcRect = new Rect();
    private Rect curRect = new Rect();
    private Rect nextRect = new Rect();
    private Rect dstRect = new Rect();

    private PointF downPoint = new PointF();
    /**
     * A value of (0,0) marks that no move has been recorded since onDown, so the next onMove
     * chooses the direction.
     */
    private PointF prevPoint = new PointF();
    private PointF curPoint = new PointF();

    public SlidePageAnimation(ReaderView readerView) {
        super(readerView);
        // The linear interpolator gives constant speed, so the duration set in startAnimation is
        // proportional to distance.
        scroller = new Scroller(readerView.getContext(), new LinearInterpolator());
    }

    private Drawable getHorizontalShadow() {
        return ReadingConfig.getInstance().getThemeStyle().getHorizontalShadow();
    }

    private Drawable getVerticalShadow() {
        return ReadingConfig.getInstance().getThemeStyle().getVerticalShadow();
    }

    @Override
    public void draw(Canvas canvas) {
        if (dragging) {
            drawTurn(canvas);
        } else {
            drawCurrentPage(canvas);
        }
    }

    private void drawCurrentPage(Canvas canvas) {
        canvas.drawBitmap(getPageBitmap(PagePosition.CURRENT), 0, 0, null);
    }

    private void drawTurn(Canvas canvas) {
        if (ReadingConfig.getInstance().isHorizontal()) {
            drawHorizontalTurn(canvas);
        } else {
            drawVerticalTurn(canvas);
        }
    }

    private void drawHorizontalTurn(Canvas canvas) {
        int width = getViewWidth();
        int height = getViewHeight();

        Bitmap curBmp = getPageBitmap(PagePosition.CURRENT);
        Bitmap nextBmp = getPageBitmap(forward ? PagePosition.NEXT : PagePosition.PREVIOUS);

        srcRect.top = curRect.top = nextRect.top = dstRect.top = 0;
        srcRect.bottom = curRect.bottom = nextRect.bottom = dstRect.bottom = height;

        if (forward) {
            // Example: width 1000, down.x 800 and cur.x 500 give offset 300. The current page's
            // columns 300 to 1000 are drawn at 0 to 700. The next page's columns 700 to 1000 fill
            // 700 to 1000, and the 30-pixel shadow starts at 700.
            int offset = (int) Math.max(0, downPoint.x - curPoint.x);

            srcRect.left = offset;
            srcRect.right = width;

            curRect.left = 0;
            curRect.right = width - offset;

            nextRect.left = width - offset;
            nextRect.right = width;

            dstRect.left = width - offset;
            dstRect.right = width;

            getHorizontalShadow().setBounds(dstRect.left, 0, dstRect.left + 30, height);
        } else {
            // Example: offset 300 keeps the current page's columns 300 to 1000 in place. The
            // previous page's last 300 columns are drawn into 0 to 300, so that page slides in
            // from the left edge, and the shadow starts at 300.
            int offset = (int) Math.max(0, curPoint.x - downPoint.x);

            srcRect.left = offset;
            srcRect.right = width;

            curRect.left = offset;
            curRect.right = width;

            nextRect.left = width - offset;
            nextRect.right = width;

            dstRect.left = 0;
            dstRect.right = offset;

            getHorizontalShadow().setBounds(curRect.left, 0, curRect.left + 30, height);
        }

        canvas.drawBitmap(curBmp, srcRect, curRect, null);
        canvas.drawBitmap(nextBmp, nextRect, dstRect, null);

        getHorizontalShadow().draw(canvas);
    }

    private void drawVerticalTurn(Canvas canvas) {
        int width = getViewWidth();
        int height = getViewHeight();

        Bitmap curBmp = getPageBitmap(PagePosition.CURRENT);
        Bitmap nextBmp = getPageBitmap(forward ? PagePosition.NEXT : PagePosition.PREVIOUS);

        srcRect.left = curRect.left = nextRect.left = dstRect.left = 0;
        srcRect.right = curRect.right = nextRect.right = dstRect.right = width;

        if (forward) {
            // Same scheme as the horizontal case, using y. Dragging up by offset pushes the
            // current page up and reveals the bottom strip of the next page.
            int offset = (int) Math.max(0, downPoint.y - curPoint.y);

            srcRect.top = offset;
            srcRect.bottom = height;

            curRect.top = 0;
            curRect.bottom = height - offset;

            nextRect.top = height - offset;
            nextRect.bottom = height;

            dstRect.top = height - offset;
            dstRect.bottom = height;

            getVerticalShadow().setBounds(0, dstRect.top, width, dstRect.top + 30);
        } else {
            int offset = (int) Math.max(0, curPoint.y - downPoint.y);

            srcRect.top = offset;
            srcRect.bottom = height;

            curRect.top = offset;
            curRect.bottom = height;

            nextRect.top = height - offset;
            nextRect.bottom = height;

            dstRect.top = 0;
            dstRect.bottom = offset;

            getVerticalShadow().setBounds(0, curRect.top, width, curRect.top + 30);
        }

        canvas.drawBitmap(curBmp, srcRect, curRect, null);
        canvas.drawBitmap(nextBmp, nextRect, dstRect, null);

        getVerticalShadow().draw(canvas);
    }

    @Override
    public void onDown(PointF point) {
        // Any running animation is settled first, so an earlier turn ends before this gesture
        // starts.
        abortScroll();
        downPoint.set(point);
        prevPoint.set(0, 0);
        curPoint.set(point);
        forward = false;
        turnConfirmed = false;
        dragging = false;
    }

    @Override
    public void onMove(PointF downPoint, PointF curPoint) {
        dragging = true;
        boolean horizontal = ReadingConfig.getInstance().isHorizontal();
        if (prevPoint.x == 0 && prevPoint.y == 0) {
            //判断翻页方向
            if (horizontal) {
                // The parameters shadow the fields here, so the direction comes from the downPoint
                // passed in.
                forward = curPoint.x < downPoint.x;
            } else {
                forward = curPoint.y < downPoint.y;
            }

            PagePosition position;

            //判断是否有缺页
            position = forward ? PagePosition.NEXT : PagePosition.PREVIOUS;
            // Returning before prevPoint is set means the next move tries the direction again.
            // Clearing dragging keeps draw on the current page.
            if (isPageMissing(position)) {
                dragging = false;
                return;
            }

            //判断是否翻到边页
            if (isEdgePage(position)) {
                dragging = false;
                return;
            }
        } else if (horizontal) {
            if (forward) {
                // this.curPoint is the last recorded position. For example, heading forward with x
                // rising from 500 to 520 sets turnConfirmed, while continued leftward motion
                // clears it.
                turnConfirmed = curPoint.x > this.curPoint.x;
            } else {
                turnConfirmed = curPoint.x < this.curPoint.x;
            }
        } else {
            if (forward) {
                turnConfirmed = curPoint.y > this.curPoint.y;
            } else {
                turnConfirmed = curPoint.y < this.curPoint.y;
            }
        }
        prevPoint.set(curPoint);
        this.curPoint.set(curPoint);
        invalidateView();
    }

    @Override
    public void onUp(PointF point) {
        dragging = true;
        curPoint.set(point);
        // The release is tracked as a click below. In this mode the right half turns forward and
        // the left half turns back, and downPoint keeps its onDown value.
        if (ReadingConfig.getInstance().isClickLeftToTurnPageBack()) {
            forward = point.x > getViewWidth() / 2;
        } else {
            forward = true;
            // Otherwise every tap turns forward. A point in the left or top half is mirrored, so x
            // 200 becomes 800 on a 1000-wide view. downPoint then equals curPoint, so the
            // animation starts from zero drag and covers the full page.
            if (point.x < getViewWidth() / 2) {
                curPoint.x = getViewWidth() - point.x;
            }

            if (point.y < getViewHeight() / 2) {
                curPoint.y = getViewHeight() - point.y;
            }

            downPoint.set(curPoint);
        }

        PagePosition position = forward ? PagePosition.NEXT : PagePosition.PREVIOUS;
        // A missing page goes to goToPage and an edge page goes to turnToPage. Neither path starts
        // the scroller.
        if (isPageMissing(position)) {
            dragging = false;
            goToPage(position);
            return;
        }

        if (isEdgePage(position)) {
            dragging = false;
            turnToPage(position);
            return;
        }

        startAnimation();

        invalidateView();

        trackTurnEvent(forward ? "turn_next_page" : "turn_previous_page", "turn_page_by_click");
    }

    @Override
    public void onFling(PointF downPoint, PointF curPoint, float velocityX, float velocityY) {
        // The direction here is the one chosen in onMove.
        PagePosition position = forward ? PagePosition.NEXT : PagePosition.PREVIOUS;
        if (isPageMissing(position)) {
            dragging = false;
            goToPage(position);
            return;
        }

        if (isEdgePage(position)) {
            dragging = false;
            turnToPage(position);
            return;
        }

        startAnimation();

        invalidateView();

        // The slide is tracked only when the pointer did not move back against the direction.
        if (!turnConfirmed) {
            trackTurnEvent(forward ? "turn_next_page" : "turn_previous_page", "turn_page_by_slide");
        }
    }

    private void startAnimation() {
        boolean horizontal = ReadingConfig.getInstance().isHorizontal();

        int width = getViewWidth();
        int height = getViewHeight();
        int startX = 0;
        int startY = 0;
        int dx = 0;
        int dy = 0;
        int duration = 0;
        if (horizontal) {
            startX = (int) curPoint.x;
            // This is the distance still to travel. For example, width 1000, down.x 800 and cur.x
            // 500 give 700.
            int dragDistance = (int) (width - Math.abs(downPoint.x - curPoint.x));
            if (turnConfirmed) {//回到按下时的位置
                // In the example dx is 300, which moves curPoint from 500 back to the down point
                // 800, so the offset returns to 0.
                dx = width - Math.min(dragDistance, width);
            } else {
                // Going forward, cur.x moves from 500 to -200, which makes the offset 1000, the
                // full width. Backward turns negate this so the previous page is fully revealed.
                dx = -dragDistance;//滑过剩余距离，露出整页
            }
            if (!forward) {
                dx = -dx;
            }
            // A full width takes 400 ms, so the 700-pixel example takes 280 ms. In horizontal mode
            // dy stays 0.
            duration = Math.abs(dx) * 400 / width;
        } else {
            startY = (int) curPoint.y;
            int dragDistance = (int) (height - Math.abs(downPoint.y - curPoint.y));
            if (turnConfirmed) {
                dy = height - Math.min(dragDistance, height);
            } else {
                dy = -dragDistance;//滑过剩余距离
            }
            if (!forward) {
                dy = -dy;
            }
            duration = Math.abs(dy) * 400 / height;
        }

        scroller.startScroll(startX, startY, dx, dy, duration);
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset also returns true on its final step, where the position equals the
        // final one. That is when settlePage runs.
        if (scroller.computeScrollOffset()) {
            int currX = scroller.getCurrX();
            int currY = scroller.getCurrY();
            curPoint.set(currX, currY);

            if (scroller.getFinalX() == currX && scroller.getFinalY() == currY) {
                settlePage();
            }

            postInvalidateView();
        }
    }

    private void settlePage() {
        // Clearing dragging first makes the next draw show only the current page.
        dragging = false;
        if (!turnConfirmed) {
            setTurnForward(forward);
        } else {
            finishTurn();
        }
    }

    public void abortScroll() {
        if (!scroller.isFinished()) {
            // Jumping curPoint to the final position and settling lets an interrupted turn end as
            // if its animation had finished.
            scroller.abortAnimation();

            int currX = scroller.getFinalX();
            int currY = scroller.getFinalY();
            curPoint.set(currX, currY);

            settlePage();

            postInvalidateView();
        }
    }
}
