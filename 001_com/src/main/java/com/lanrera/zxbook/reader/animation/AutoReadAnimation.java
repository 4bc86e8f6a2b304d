/*
 * Drives auto reading as a top-down wipe: a linear Scroller moves offset from its start to
 * getMaxScroll, and each frame draws the next page's top rows above offset and the current page's
 * rows below it, with a shadow strip at the seam. computeScroll copies the scroller's y into
 * offset. When a wipe ends, it resets offset and calls startAutoScroll with a forward turn, which
 * either starts the next wipe or stops auto reading. A touch pauses a running scroll and lets the
 * finger shift offset; lifting or flinging resumes from wherever offset was left.
 */
package com.lanrera.zxbook.reader.animation;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import com.lanrera.android.log.Logger2;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.render.PagePosition;
import com.lanrera.zxbook.utils.NavigationBarUtil;

/**
 * 自动阅读动画
 */
public class AutoReadAnimation extends BaseAnimation {
    private Scroller scroller;

    public AutoReadAnimation(ReaderView pageView) {
        super(pageView);
        // The linear interpolator makes offset grow at a constant rate, and the remaining-duration
        // arithmetic in startAutoScroll relies on that.
        scroller = new Scroller(pageView.getContext(), new LinearInterpolator());
        speed = ReadingConfig.getInstance().getAutoReadSpeed();
    }

    public boolean isScrolling() {
        return !scroller.isFinished();
    }

    @Override
    public void pause() {
        // Only a running scroll sets paused, so a touch while idle leaves resume with nothing to
        // restart.
        if (isScrolling()) {
            scroller.abortAnimation();
            paused = true;
        }
    }

    @Override
    public void resume() {
        if (paused) {
            paused = false;
            // Restarts from the current offset without a turn, so the duration covers only the
            // distance still left.
            startAutoScroll(speed, offset, false);
        }
    }

    private Drawable getShadowDrawable() {
        return ReadingConfig.getInstance().getThemeStyle().getTopShadowDrawable();
    }

    @Override
    public void draw(Canvas canvas) {
        if (offset == 0) {
            canvas.drawBitmap(getPageBitmap(PagePosition.CURRENT), 0, 0, null);
        } else {
            drawScroll(canvas, offset);
        }
    }

    @Override
    public void onDown(PointF event) {
        lastPoint = new PointF(event.x, event.y);
        // lastPoint is created here and read by onMove, so every move must follow a down.
        pause();
    }

    @Override
    public void onMove(PointF firstPoint, PointF lastPoint) {
        // Only the vertical change since the previous event is added: offset 100 with y going from
        // 500 to 540 becomes 140, so dragging down shows more of the next page.
        offset += (int)(lastPoint.y - this.lastPoint.y);
        this.lastPoint.set(lastPoint.x, lastPoint.y);
        // Clamping to 0..maxScroll keeps the wipe from running backwards or past the end position
        // that computeScroll waits for.
        int maxScroll = getMaxScroll();
        if (offset > maxScroll) {
            offset = maxScroll;
        }
        if (offset < 0) {
            offset = 0;
        }
        invalidate();
    }

    @Override
    public void onUp(PointF event) {
        resume();
    }

    @Override
    public void onFling(PointF firstPoint, PointF lastPoint, float xVelocity, float yVelocity) {
        resume();
    }

    private Rect currentSrcRect = new Rect();
    private Rect currentDstRect = new Rect();
    private Rect nextSrcRect = new Rect();
    private Rect nextDstRect = new Rect();

    /**
     * Splits the view at offset, capped at the view height because maxScroll also includes the
     * navigation bar. Rows above the split come from the next page and rows below from the current
     * one, each copied 1:1 into the same rect. For a 2000 px view and offset 500, next rows 0..500
     * and current rows 500..2000 are drawn, and the shadow covers 500..530.
     */
    private void drawScroll(Canvas canvas, int offset) {
        if (canvas == null) {
            return;
        }
        int windowWidth = getViewWidth();
        int windowHeight = getViewHeight();
        Bitmap currentBitmap = getPageBitmap(PagePosition.CURRENT);
        Bitmap nextBitmap= getPageBitmap(PagePosition.NEXT);

        currentSrcRect.left = 0;
        currentSrcRect.right = windowWidth;
        currentDstRect.left = 0;
        currentDstRect.right = windowWidth;
        nextSrcRect.left = 0;
        nextSrcRect.right = windowWidth;
        nextDstRect.left = 0;
        nextDstRect.right = windowWidth;
        currentSrcRect.top = offset > windowHeight ? windowHeight : offset;
        currentSrcRect.bottom = windowHeight;
        currentDstRect.top = offset > windowHeight ? windowHeight : offset;
        currentDstRect.bottom = windowHeight;
        nextSrcRect.top = 0;
        nextSrcRect.bottom = offset > windowHeight ? windowHeight : offset;
        nextDstRect.top = 0;
        nextDstRect.bottom = offset > windowHeight ? windowHeight : offset;
        getShadowDrawable().setBounds(0, nextDstRect.bottom, windowWidth, nextDstRect.bottom + 30);
        canvas.drawBitmap(currentBitmap, currentSrcRect, currentDstRect, null);
        canvas.drawBitmap(nextBitmap , nextSrcRect, nextDstRect, null);
        getShadowDrawable().draw(canvas);
    }

    @Override
    public void computeScroll() {
        // The scroller reaches its final position only on its last frame, so matching it marks one
        // full wipe; if offsetStart already equalled maxScroll, the first frame matches and the
        // page turns at once.
        if (scroller.computeScrollOffset()) {
            int x = scroller.getCurrX();
            int y = scroller.getCurrY();
            offset = y;
            if (scroller.getFinalX() == x && scroller.getFinalY() == y) {
                // Resetting offset to 0 first means the next wipe starts from the top with the
                // full duration.
                offset = 0;
                startAutoScroll(speed, offset, true);
            } else {
                postInvalidate();
            }
        }
    }

    private int speed;
    private boolean paused = false;

    private final int durationRange = 35000;
    private final int durationBase = 40000;
    /**
     * Runs the three next-page checks in order, and the first match wins. Each match turns auto
     * reading off in ReadingConfig and returns before the scroller is touched. If none matches, a
     * linear scroll from offsetStart to getMaxScroll starts.
     */
    private void startAutoScroll(int speed, int offsetStart, boolean needTurnPage) {
        if (needTurnPage) {
            setTurnForward(true);
        }

        // Fetching the next page lets the provider redraw it when dirty, which prepares its slot
        // again (its chapter may have loaded since) before the checks read it.
        getPageBitmap(PagePosition.NEXT);
        if (lacksPage(PagePosition.NEXT)) {
            shiftPage(PagePosition.NEXT);
            // 停止自动阅读
            ReadingConfig.getInstance().setAutoReading(false);
            return;
        }
        // isPageReady forwards to the view's isEdgePage, and hasPendingPage below forwards to the
        // view's isPageReady.
        if (isPageReady(PagePosition.NEXT)) {
            resetPage(PagePosition.NEXT);
            // 停止自动阅读
            ReadingConfig.getInstance().setAutoReading(false);
            return;
        }
        if (hasPendingPage(PagePosition.NEXT)) {
            // 停止自动阅读
            ReadingConfig.getInstance().setAutoReading(false);
            setTurnForward(true);
            return;
        }

        int scrollMax = getMaxScroll();
        // Speed 0..100 maps linearly to a full-wipe time of 40000 down to 5000 ms; speed 50 gives
        // 40000 - 35000*50/100 = 22500.
        int duration = durationBase - (durationRange * speed / 100);
        //剩余滑动距离
        int dy = scrollMax - offsetStart;

        // Subtracts the share already covered so the pace stays constant: maxScroll 2100,
        // offsetStart 700 and 22500 ms give 7500 ms elapsed and 15000 ms for the remaining 1400
        // px.
        int curDuration = (int) ((float) offsetStart / scrollMax * duration);
        //表示已过去的时间
        duration -= curDuration;
        scroller.startScroll(0, offsetStart, 0, dy, duration);
        postInvalidate();
    }

    private PointF lastPoint;
    private int offset = 0;

    private int getMaxScroll() {
        // The context must be an Activity for this cast to succeed.
        int topOffset = NavigationBarUtil.getNavigationBarHeight((Activity) getContext());
        int maxScroll = getViewHeight() + topOffset;
        return maxScroll;
    }

    @Override
    public void autoRead(boolean start, int speed) {
        Logger2.debug(tag, "autoRead start : " + start + " speed : " + speed);
        this.speed = speed;
        if (start) {
            // A start while paused is ignored; the resume on finger up restarts the scroll
            // instead.
            if (paused) {
                return;
            }
            // Aborting first lets a new speed take effect at once from the current offset.
            if (!scroller.isFinished()) {
                scroller.abortAnimation();
            }
            startAutoScroll(speed, offset, false);
        } else {
            if (!scroller.isFinished()) {
                scroller.abortAnimation();
            }
            int maxScroll = getMaxScroll();
            // Stopping past the halfway point counts as a turn: with maxScroll 2100, offset 1200
            // exceeds 1050 and sets turn forward.
            if (offset > maxScroll / 2) {
                setTurnForward(true);
            }
            offset = 0;
            paused = false;
            // refreshView forwards to the view's resetTouch, and offset 0 makes the next draw show
            // only the current page.
            refreshView();
            invalidate();
        }
    }
}
