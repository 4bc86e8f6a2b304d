/*
 * Horizontal layout holding one inflated view that the user can drag sideways; a Scroller animates
 * the offset and computeScroll applies it on each frame. Drags go to GestureHandler.onScroll,
 * which shifts the content by about half the finger distance. On release, the view snaps back if
 * the offset is under one fifth of the width, and otherwise notifies the PageCallback. moveToEnd
 * locks dragging and slides one full page width, while resetPage unlocks it and returns to zero.
 */
package com.syrifen.sdk.third.report.lockscreen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.dhcw.sdk.R;

public class PagerLayout extends LinearLayout {

    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    private PageCallback callback;

    public void setOnCallback(PageCallback callback){
        this.callback = callback;
    }



    /**
     * X of the last ACTION_DOWN, compared with move events to find the drag direction.
     */
    private float touchDownX = 0F;

    /** 滑动是否被锁定 */
    private boolean scrollLocked = false;

    /** 页面宽度 */
    private int pageWidth = 0;

    public PagerLayout(Context context) {
        this(context, null);
    }

    public PagerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addView(LayoutInflater.from(context).inflate(R.layout.locker_view, this, false));
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureHandler());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 记录页面宽度
        pageWidth = MeasureSpec.getSize(widthMeasureSpec);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            // Keeps requesting frames until the Scroller reports that the animation is done.
            postInvalidate();
        }
        super.computeScroll();
    }

    public void resetPage() {
        scrollLocked = false;
        scrollToOffset(0);
    }

    public void moveToEnd() {
        scrollLocked = true;
        scrollToOffset(pageWidth);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While locked, touches get the default handling and the page does not move.
        if (scrollLocked) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                // 若滑动距离不足宽度的五分之一则复位，反之认为翻页
                if (Math.abs(getScrollX()) < pageWidth / 5) {
                    // With a width of 1000 the threshold is 1000 / 5 = 200, so an offset of 150
                    // snaps back and 250 triggers onPageChanged.
                    scrollToOffset(0);
                } else {
                    if (callback != null){
                        callback.onPageChanged();
                    }
                }
                break;
            case MotionEvent.ACTION_DOWN:
                // Down always goes to the detector, and its onDown returns true so later moves
                // keep arriving.
                touchDownX = ev.getX();
                return gestureDetector.onTouchEvent(ev);
            case MotionEvent.ACTION_MOVE:
                float touchMoveX = ev.getX();
                // 手指未向右移动且尚无偏移时直接消费事件
                if (!(touchDownX - touchMoveX < 0) && getScrollX() <= 0) {
                    return true;
                }
            // Move events that pass the check fall through to the detector, as do all other
            // actions.
            default:
                return gestureDetector.onTouchEvent(ev);
        }
        return super.onTouchEvent(ev);
    }

    protected void scrollToOffset(int destOffset) {
        // Offsets are measured from the Scroller's final position rather than its current one, so
        // a new scroll starts where any running one would end.
        startScrollDelta(destOffset - scroller.getFinalX(),
                0 - scroller.getFinalY());
    }

    protected void startScrollDelta(int dx, int dy) {
        scroller.startScroll(scroller.getFinalX(), scroller.getFinalY(), dx, dy);
        invalidate();
    }

    class GestureHandler implements GestureDetector.OnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            // Moves by about half the drag step: distanceX of -10.5 gives (int)((-10.5 - 0.5) / 2)
            // = -5 pixels, so dragging right makes the scroll offset negative.
            startScrollDelta((int) ((distanceX - 0.5) / 2), 0);
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            return false;
        }
    }

    public interface PageCallback{
        void onPageChanged();
    }

}
