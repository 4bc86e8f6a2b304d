/*
 * Draws the continuous vertical scroll layout from one move distance: extraOffset plus the
 * finger's y travel from startPoint. Negative moves content up toward the next page, positive
 * moves it down toward the previous one. Once the distance reaches a page's available height, each
 * draw flips the page in the view and carries the overshoot into rebased points. It then cancels
 * the drag at positions the view reports, paints the current page shifted, the neighbouring page
 * in the freed gap and any third page, and finally the fixed margin strips.
 */
package com.lanrera.zxbook.reader.animation;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;

import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.render.PagePosition;
import com.lanrera.zxbook.utils.NavigationBarUtil;

/**
 * 平移动画
 */
public abstract class MoveAnimation extends BaseAnimation {

    //上下间距
    private int topMargin;
    /**
     * Both margins are reloaded from config at the start of each drawPages and then read by the
     * drawing helpers and getAvailableHeight; they stay 0 until the first draw.
     */
    private int bottomMargin;

    /**
     * Reused every frame: drawBottomPage and drawMiddlePage set only top and bottom and keep the
     * left and right that drawTopPage set, so drawTopPage must run before them.
     */
    private Rect srcRect = new Rect();
    private Rect dstRect = new Rect();
    private Rect headerRect = new Rect();
    private Rect footerRect = new Rect();

    public MoveAnimation(ReaderView pageView) {
        super(pageView);
        // Field initializers have already run here, and equal points give a zero move distance.
        startPoint.set(0, 0);
        touchPoint.set(0, 0);
    }

    /****************** 位置参数 ************************/
    /**
     * 手指当前位置
     */
    private PointF touchPoint = new PointF();

    /**
     * Returns the live point, not a copy; BaseMoveAnimation moves it directly.
     */
    public PointF getTouchPoint() {
        return touchPoint;
    }

    /**
     * Copies the coordinates, so the caller's PointF is not kept.
     */
    public void setTouchPoint(PointF point) {
        this.touchPoint.set(point);
    }

    /**
     * 手指起始位置
     */
    private PointF startPoint = new PointF();

    public PointF getStartPoint() {
        return startPoint;
    }

    public void setStartPoint(PointF point) {
        this.startPoint.set(point);
    }

    /****************** 位置参数 ************************/

    /**
     * 绘制页面翻页的动画效果。
     */
    @Override
    public void draw(Canvas canvas) {
        drawPages(canvas);
    }

    private float extraOffset = 0;
    /**
     * Lets a new drag continue from a distance already built up, because getMoveDistance adds this
     * value to the finger travel.
     */
    public void setExtraOffset(float offset) {
        extraOffset = offset;
    }

    public float getExtraOffset() {
        return extraOffset;
    }

    private void drawPages(Canvas canvas) {
        topMargin = ReadingConfig.getInstance().getMarginTopPx();
        bottomMargin = ReadingConfig.getInstance().getMarginBottomPx();
        Bitmap currentBitmap = getPageBitmap(PagePosition.CURRENT);
        Bitmap prevBitmap = getPageBitmap(PagePosition.PREVIOUS);
        Bitmap nextBitmap = getPageBitmap(PagePosition.NEXT);

        // getPageOffset returns 0 for every position, so the thresholds below all equal the
        // available height.
        int currentOffset = getPageOffset(PagePosition.CURRENT);
        int prevOffset = getPageOffset(PagePosition.PREVIOUS);
        int nextOffset = getPageOffset(PagePosition.NEXT);

        int moveDistance = (int) getMoveDistance();
        int distance = Math.abs(moveDistance);
        // Backward flip example: with available height 1800, a distance of 1850 passes the
        // threshold, so the previous page is shown, startPoint moves to touchPoint, and touchPoint
        // goes 50 px below it, leaving distance 50 on the new page.
        if (moveDistance > 0) {
            int availableHeight = getAvailableHeight();
            prevOffset = availableHeight - prevOffset;
            if (distance >= prevOffset) {
                setTurnForward(false);
                onFlip(false);
                preparePage(PagePosition.PREVIOUS);
                startPoint.set(touchPoint);
                touchPoint.set(startPoint.x, startPoint.y + (distance - prevOffset));
                extraOffset = 0;
            }
        } else {
            int availableHeight = getAvailableHeight();
            int nextRemaining = availableHeight - nextOffset;
            currentOffset = availableHeight - currentOffset;
            // A forward flip mirrors this: distance -1850 against 1800 turns forward and puts
            // touchPoint 50 px above startPoint, so -50 carries into the next page.
            if (distance >= currentOffset) {
                setTurnForward(true);
                onFlip(true);
                preparePage(PagePosition.NEXT);
                startPoint.set(touchPoint);
                touchPoint.set(startPoint.x, startPoint.y - (distance - currentOffset));
                extraOffset = 0;
            } else if (distance >= nextRemaining) {
                setTurnForward(true);
                onFlip(true);
                preparePage(PagePosition.NEXT);
                startPoint.set(touchPoint);
                touchPoint.set(startPoint.x, startPoint.y - (distance - nextRemaining));
                extraOffset = nextOffset;
            }
        }
        // Each check uses isNearEnd to pick NEXT for a zero or upward distance and PREVIOUS
        // otherwise. When the view's isEdgePage, a failed isPageAvailable, or isPageReady matches,
        // resetOffset zeroes the distance so the drag cannot pass that page.
        if (canRevealOnDrag()) {
            resetOffset();
        }
        if (hasNextPageOnDrag()) {
            resetOffset();
        }
        if (hasPrevPageOnDrag()) {
            resetOffset();
        }
        // Snapshots are built after any reset, so the drawing uses the final distance; index 0 is
        // the current page, 1 the page entering on the moving side, and 2 the page on the far
        // side.
        PageSnapshot[] pages = buildSnapshots();
        drawTopPage(canvas, pages[0].bitmap, pages[0].offset);
        drawBottomPage(canvas, pages[0].offset, pages[1].bitmap, pages[1].offset);
        drawMiddlePage(canvas, pages[0].offset, pages[1].offset, pages[2].bitmap, pages[2].offset);
        drawShadow(canvas, pages[0].bitmap);
    }

    /**
     * 绘制上部分页面
     */
    private void drawTopPage(Canvas canvas, Bitmap topBitmap, int topOffset) {
        // With zero page offsets, the current page's content band shifts by the distance inside
        // the margins: with height 2100, margins 100 and 200 and distance -300, rows 400..1900 are
        // copied to 100..1600; with +300, rows 100..1600 are copied to 400..1900.
        int height = getPageHeight();
        int width = getViewWidth();
        int moveDistance = (int) getMoveDistance();
        int distance = Math.abs(moveDistance);
        int availableHeight = getAvailableHeight();
        int showInVisibleOffset = availableHeight - topOffset;
        int contentBottom = height - bottomMargin - topOffset;
        srcRect.left = 0;
        srcRect.right = width;
        dstRect.left = 0;
        dstRect.right = width;
        //表明从下往上滑动
        if (moveDistance <= 0) {
            srcRect.top = distance + topMargin;
            srcRect.bottom = contentBottom;
            dstRect.top = topMargin;
            dstRect.bottom = contentBottom - distance;
            canvas.drawBitmap(topBitmap, srcRect, dstRect, null);
        } else {
            // textHeight works out to topOffset, which is 0 here, so any positive distance takes
            // the second branch.
            int textHeight = availableHeight - showInVisibleOffset;
            if (distance <= textHeight) {
                srcRect.top = topMargin;
                srcRect.bottom = contentBottom;
                dstRect.top = distance + topMargin;
                dstRect.bottom = dstRect.top + showInVisibleOffset;
            } else {
                int innerDistance = distance - textHeight;
                srcRect.top = topMargin;
                srcRect.bottom = contentBottom - innerDistance;
                dstRect.bottom = height - bottomMargin;
                dstRect.top = dstRect.bottom - (showInVisibleOffset - innerDistance);
            }
            canvas.drawBitmap(topBitmap, srcRect, dstRect, null);
        }
    }

    /**
     * 绘制下部页面
     */
    private void drawBottomPage(Canvas canvas, int currentOffset, Bitmap bottomBitmap, int bottomOffset) {
        // Fills the gap the current page left: with the same sizes and distance -300, next-page
        // rows 100..400 go to 1600..1900; with +300, previous-page rows 1600..1900 go to 100..400.
        int height = getPageHeight();
        int moveDistance = (int) getMoveDistance();
        int distance = Math.abs(moveDistance);
        int availableHeight = getAvailableHeight();
        int contentBottom = height - bottomMargin - bottomOffset;
        int mLeftOffset = availableHeight - bottomOffset;
        int invisibleOffset = availableHeight - currentOffset;
        if (moveDistance <= 0) {
            // rightOffset is how far the entering page can come in before all its content shows;
            // with zero offsets it is the available height.
            int rightOffset = mLeftOffset + invisibleOffset - availableHeight;
            if (distance <= rightOffset) {
                srcRect.top = topMargin;
                srcRect.bottom = contentBottom - rightOffset + distance;
                dstRect.top = topMargin + invisibleOffset - distance;
                dstRect.bottom = height - bottomMargin;
            } else {
                srcRect.top = topMargin;
                srcRect.bottom = contentBottom;
                dstRect.top = topMargin + invisibleOffset - distance;
                dstRect.bottom = dstRect.top + mLeftOffset;
            }
            canvas.drawBitmap(bottomBitmap, srcRect, dstRect, null);
        } else {
            if (distance <= mLeftOffset) {
                srcRect.bottom = contentBottom;
                srcRect.top = srcRect.bottom - distance;
                dstRect.top = topMargin;
                dstRect.bottom = dstRect.top + moveDistance;
            } else {
                srcRect.top = topMargin ;
                srcRect.bottom = contentBottom;
                dstRect.top = topMargin + moveDistance - mLeftOffset;
                dstRect.bottom = dstRect.top + mLeftOffset;
            }
            canvas.drawBitmap(bottomBitmap, srcRect, dstRect, null);
        }
    }

    /**
     * 绘制中间偏移部分页面
     */
    private void drawMiddlePage(Canvas canvas
            , int currentOffset, int targetOffset, Bitmap bottomBitmap, int bottomOffset) {
        // Draws a strip of the far page only once the distance passes the second page's room,
        // rightOffset when moving up or leftOffset when moving down. The strip is the overshoot,
        // taken from the far page's top and placed at the bottom when moving up, or from its
        // bottom and placed at the top when moving down.
        int height = getPageHeight();
        int moveDistance = (int) getMoveDistance();
        int distance = Math.abs(moveDistance);
        int availableHeight = getAvailableHeight();
        int contentBottom = height - bottomMargin - bottomOffset;
        int invisibleOffset = availableHeight - currentOffset;
        int leftOffset = availableHeight - targetOffset;
        if (moveDistance <= 0) {
            int rightOffset = leftOffset + invisibleOffset - availableHeight;
            if (distance > rightOffset) {
                srcRect.top = topMargin;
                srcRect.bottom = srcRect.top + distance - rightOffset;
                dstRect.bottom = height - bottomMargin;
                dstRect.top = dstRect.bottom - (distance - rightOffset);
                canvas.drawBitmap(bottomBitmap, srcRect, dstRect, null);
            }
        } else {
            int centerOffset = availableHeight - invisibleOffset;
            if (distance < centerOffset) {
                srcRect.top = topMargin;
                srcRect.bottom = srcRect.top + centerOffset - distance;
                dstRect.bottom = height - bottomMargin;
                dstRect.top = dstRect.bottom - centerOffset + distance;
                canvas.drawBitmap(bottomBitmap, srcRect, dstRect, null);
            } else if (distance > leftOffset) {
                int bottomOffsetDistance = distance - leftOffset;
                srcRect.bottom = contentBottom;
                srcRect.top = contentBottom - bottomOffsetDistance;
                dstRect.top = topMargin;
                dstRect.bottom = dstRect.top + bottomOffsetDistance;
                canvas.drawBitmap(bottomBitmap, srcRect, dstRect, null);
            }
        }
    }

    /**
     * Copies the current page's header band 0..topMargin and footer band from height minus
     * bottomMargin to height into the same places, so the margins do not scroll; it runs last and
     * paints over the page strips.
     */
    private void drawShadow(Canvas canvas, Bitmap topBitmap) {
        int height = getPageHeight();
        int width = getViewWidth();
        headerRect.left = 0;
        headerRect.right = width;
        headerRect.top = 0;
        headerRect.bottom = topMargin;
        canvas.drawBitmap(topBitmap, headerRect, headerRect, null);
        footerRect.left = 0;
        footerRect.right = width;
        footerRect.top = height - bottomMargin;
        footerRect.bottom = height;
        canvas.drawBitmap(topBitmap, footerRect, footerRect, null);
    }

    /**
     * Adds the navigation bar height only while the bar is visible, so the page height can exceed
     * the view height; the context must be an Activity.
     */
    protected int getPageHeight() {
        int height = 0;
        if (NavigationBarUtil.isNavigationBarVisible((Activity) getContext())) {
            height += NavigationBarUtil.getNavigationBarHeight((Activity) getContext());
        }
        return getViewHeight() + height;
    }

    /**
     * Callers cast this to int, which drops any fraction of a pixel.
     */
    protected float getMoveDistance() {
        return extraOffset + (touchPoint.y - startPoint.y);
    }

    protected int getAvailableHeight() {
        int height = getPageHeight();
        return height - topMargin - bottomMargin;
    }

    /*************** 辅助函数 ************************/
    protected void resetOffset() {
        this.extraOffset = 0;
        this.startPoint.set(touchPoint);
    }

    /**
     * Same sum as getMoveDistance: true for zero or upward movement, which selects NEXT in the
     * checks below.
     */
    protected boolean isNearEnd() {
        float moveDistance = touchPoint.y - startPoint.y + extraOffset;
        return moveDistance <= 0;
    }

    /**
     * Equal vertical and horizontal travel returns false.
     */
    protected boolean isVerticalSwipe(PointF firstPoint, PointF lastPoint) {
        float verticalDistance = Math.abs(lastPoint.y - firstPoint.y);
        float horizontalDistance = Math.abs(lastPoint.x - firstPoint.x);
        return verticalDistance > horizontalDistance;
    }
    /**
     * Adds offset to the raw y travel and returns true when the sum is zero or negative.
     */
    protected boolean isDraggingBack(PointF firstPoint, PointF lastPoint, float offset) {
        float scrollY = lastPoint.y - firstPoint.y + offset;
        return scrollY <= 0;
    }

    protected boolean hasNextPageOnDrag() {
        boolean reverse = isNearEnd();
        return hasNextPage(reverse);
    }
    /**
     * True when lacksPage holds, meaning the view's isPageAvailable is false, for NEXT when
     * reverse is set or PREVIOUS otherwise.
     */
    protected boolean hasNextPage(boolean reverse) {
        PagePosition nextPage = null;
        if (reverse) {
            nextPage = PagePosition.NEXT;
            boolean available = lacksPage(nextPage);
            if (available) {
                return true;
            }
        } else {
            nextPage = PagePosition.PREVIOUS;
            boolean available = lacksPage(nextPage);
            if (available) {
                return true;
            }
        }
        return false;
    }

    protected boolean hasPrevPageOnDrag() {
        boolean reverse = isNearEnd();
        return hasPrevPage(reverse);
    }
    /**
     * True when the view's isPageReady holds for NEXT when reverse is set or PREVIOUS otherwise.
     */
    protected boolean hasPrevPage(boolean reverse) {
        PagePosition nextPage = null;
        if (reverse) {
            nextPage = PagePosition.NEXT;
            boolean available = hasPendingPage(nextPage);
            if (available) {
                return true;
            }
        } else {
            nextPage = PagePosition.PREVIOUS;
            boolean available = hasPendingPage(nextPage);
            if (available) {
                return true;
            }
        }
        return false;
    }

    protected boolean canRevealOnDrag() {
        boolean reverse = isNearEnd();
        return canReveal(reverse);
    }
    /**
     * True when the view's isEdgePage holds for NEXT when reverse is set or PREVIOUS otherwise.
     */
    protected boolean canReveal(boolean reverse) {
        PagePosition nextPage = null;
        if (reverse) {
            nextPage = PagePosition.NEXT;
            boolean revealable = isPageReady(nextPage);
            if (revealable) {
                return true;
            }
        } else {
            nextPage = PagePosition.PREVIOUS;
            boolean revealable = isPageReady(nextPage);
            if (revealable) {
                return true;
            }
        }
        return false;
    }

    /**
     * Hook that drawPages calls right before asking the view to show the new page; empty here.
     */
    protected void onFlip(boolean forward) {

    }

    /**
     * Keeps the current page first and swaps the other two by direction; because the distance is
     * cast to int, a downward drag under one pixel counts as upward.
     */
    protected PageSnapshot[] buildSnapshots() {
        Bitmap currentBitmap = null;
        Bitmap bottomBitmap = null;
        Bitmap topBitmap = null;
        int currentOffset;
        int bottomOffset;
        int topOffset;
        if ((int)getMoveDistance() > 0) {
            currentBitmap = getPageBitmap(PagePosition.CURRENT);
            bottomBitmap = getPageBitmap(PagePosition.PREVIOUS);
            topBitmap = getPageBitmap(PagePosition.NEXT);
            currentOffset = getPageOffset(PagePosition.CURRENT);
            bottomOffset = getPageOffset(PagePosition.PREVIOUS);
            topOffset = getPageOffset(PagePosition.NEXT);
        } else {
            currentBitmap = getPageBitmap(PagePosition.CURRENT);
            bottomBitmap = getPageBitmap(PagePosition.NEXT);
            topBitmap = getPageBitmap(PagePosition.PREVIOUS);
            currentOffset = getPageOffset(PagePosition.CURRENT);
            bottomOffset = getPageOffset(PagePosition.NEXT);
            topOffset = getPageOffset(PagePosition.PREVIOUS);
        }
        PageSnapshot[] snapshots = new PageSnapshot[] {
                new PageSnapshot(currentBitmap, currentOffset),
                new PageSnapshot(bottomBitmap, bottomOffset),
                new PageSnapshot(topBitmap, topOffset),
        };
        return snapshots;
    }

    /**
     * Non-static inner class pairing a page bitmap with its offset for one frame.
     */
    class PageSnapshot {
        Bitmap bitmap;
        int offset;
        public PageSnapshot(Bitmap bitmap, int offset) {
            this.bitmap = bitmap;
            this.offset = offset;
        }
    }
    /*************** 辅助函数 ************************/

    @Override
    public void onUp(PointF event) {
        // 手指抬起后，尝试翻到下一页
        if (ReadingConfig.getInstance().isSpeaking()) {
            // Lifting acts only while ReadingConfig reports speaking: an unavailable next page is
            // moved to, an edge page is turned to, and otherwise the drag is cleared and the turn
            // set forward; when not speaking, the drag stays as left.
            PagePosition nextPage  = PagePosition.NEXT;

            boolean available = lacksPage(nextPage);
            if (available) {
                shiftPage(nextPage);
                return;
            }

            boolean revealable = isPageReady(nextPage);
            if (revealable) {
                resetPage(nextPage);
                return;
            }
            resetOffset();
            setTurnForward(true);
            postInvalidate();
        }
    }

    @Override
    public void onCancel() {
        // Cancel drops the drag, so the current page redraws unshifted.
        resetOffset();
        postInvalidate();
    }

    /**
     * These empty overrides hide BaseAnimation's config-writing changeSpeed, so a subclass without
     * its own changeSpeed does nothing on speed changes; auto-reading subclasses override
     * autoRead, pause and resume themselves.
     */
    @Override
    public void autoRead(boolean start, int speed) {
    }

    @Override
    public void pause() {
    }

    @Override
    public void changeSpeed(boolean accelerate) {
    }

    @Override
    public void resume() {
    }
}
