/*
 * Runs auto reading in the continuous scroll layout by animating touchPoint's y with a linear
 * Scroller, so MoveAnimation's drawing treats it like a finger dragging the content up. Each
 * finished scroll either ends auto reading through tryTurnPage or starts another scroll at the
 * stored speed. A touch pauses a running scroll and folds the distance so far into extraOffset;
 * lifting or flinging resumes from there.
 */
package com.lanrera.zxbook.reader.animation;

import android.graphics.PointF;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import com.lanrera.android.log.Logger2;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.render.PagePosition;

public class BaseMoveAnimation extends MoveAnimation {
    private Scroller scroller;

    public BaseMoveAnimation(ReaderView pageView) {
        super(pageView);
        scroller = new Scroller(pageView.getContext(), new LinearInterpolator());
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onDown(PointF point) {
        pause();
        // Folding the current distance into extraOffset and then rebasing both points at the
        // finger keeps the distance unchanged, so -300 stays -300 until the finger moves.
        setExtraOffset(getMoveDistance());
        setStartPoint(point);
        setTouchPoint(point);
    }

    @Override
    public void onMove(PointF firstPoint, PointF lastPoint) {
        setTouchPoint(lastPoint);
        postInvalidate();
    }

    @Override
    public void onUp(PointF point) {
        resume();
    }

    @Override
    public void onFling(PointF firstPoint, PointF lastPoint, float xVelocity, float yVelocity) {
        resume();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int x = scroller.getCurrX();
            int y = scroller.getCurrY();
            // Writes into the live point returned by getTouchPoint, which the next draw turns into
            // a move distance.
            getTouchPoint().set(x, y);
            // The scroller marks itself finished on the frame that reaches its final position, so
            // this branch runs once per scroll.
            if (scroller.isFinished()) {
                if (!tryTurnPage()) {
                    startAnimation(speed);
                }
            }
            postInvalidate();
        }
    }

    /**
     * Checks the NEXT position in order: the view's isEdgePage, then a failed isPageAvailable,
     * then isPageReady. The first match acts, turns auto reading off and returns true; false lets
     * the caller keep scrolling.
     */
    private boolean tryTurnPage() {
        if (canReveal(true)) {
            resetPage(PagePosition.NEXT);
            resetOffset();
            postInvalidate();
            // 停止自动阅读
            ReadingConfig.getInstance().setAutoReading(false);
            return true;
        }
        if (hasNextPage(true)) {
            shiftPage(PagePosition.NEXT);
            // 停止自动阅读
            ReadingConfig.getInstance().setAutoReading(false);
            return true;
        }
        if (hasPrevPage(true)) {
            revealPage(PagePosition.NEXT);
            // 停止自动阅读
            ReadingConfig.getInstance().setAutoReading(false);
            return true;
        }
        return false;
    }

    private boolean isScrolling() {
        return !scroller.isFinished();
    }

    @Override
    public void pause() {
        if (isScrolling()) {
            scroller.abortAnimation();
            paused = true;
        }
    }

    @Override
    public void resume() {
        if (paused) {
            paused = false;
            startAnimation(speed);
        }
    }

    private int speed;
    private boolean paused = false;

    @Override
    public void autoRead(boolean start, int speed) {
        Logger2.debug("BaseMoveAnimation", "autoRead start : " + start + " speed : " + speed);
        this.speed = speed;
        if (start) {
            if (paused) {
                return;
            }
            if (!scroller.isFinished()) {
                scroller.abortAnimation();
            }
            // The stop checks run before any scroll starts, so a matching page state ends auto
            // reading without scrolling.
            refreshView();
            if (!tryTurnPage()) {
                startAnimation(speed);
            }
        } else {
            if (!scroller.isFinished()) {
                scroller.abortAnimation();
            }
            paused = false;
            // Stopping leaves the touch points as they are; stopPageTurn forwards to the view's
            // onScrollEnd.
            stopPageTurn();
            refreshView();
            postInvalidate();
        }
    }

    private final int durationRange = 35000;
    private final int durationBase = 40000;
    /**
     * Scrolls the rest of one page height at the rate set by speed. A positive distance is
     * scrolled back to zero, while zero or negative continues upward until it totals the page
     * height. With height 2100, distance -700 and speed 50, dy is -1400, 7500 of the 22500 ms
     * count as elapsed, and 15000 ms remain.
     */
    private void startAnimation(int speed) {
        int height = getPageHeight();
        int duration = durationBase - (durationRange * speed / 100);
        int totalDistance = (int) getMoveDistance();
        int moveDistance = Math.abs(totalDistance);
        float dy = totalDistance > 0 ? -moveDistance : -(height - moveDistance) ;
        // dy is a float, so this division keeps its fraction instead of truncating to 0.
        int curDuration = (int) ((height - Math.abs(dy)) / height * duration);
        //表示已过去的时间
        duration -= curDuration;
        Logger2.debug("BaseMoveAnimation", "startAnimation speed : " + speed +
                " duration : " + duration + " deltaY : " + dy + " scrollY : " + totalDistance);
        scroller.startScroll(0, (int) getTouchPoint().y, 0, (int) dy, duration);
        postInvalidate();
    }
}
