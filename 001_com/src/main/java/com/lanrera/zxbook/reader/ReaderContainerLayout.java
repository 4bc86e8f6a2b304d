/*
 * Turns a downward drag over the reader into a pull-to-bookmark gesture and broadcasts its phases
 * to registered ScrollListeners. onInterceptTouchEvent decides whether to take the gesture from
 * child views. onTouchEvent tracks the finger and scrolls the layout down through applyDrag, and
 * on release settleScroll starts a Scroller that computeScroll replays until the content is back
 * at rest. startPoint, currPoint, needFlip and flipped are shared by these steps and reset on
 * ACTION_DOWN. setReader must be called before touches arrive, because ACTION_DOWN calls
 * reader.onTouchStart.
 */
package com.lanrera.zxbook.reader;

import android.content.Context;
import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.reader.bookmark.BookmarkManager;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.utils.ScreenUtil;
import com.lanrera.zxbook.utils.statusbar.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;

public class ReaderContainerLayout extends FrameLayout {

    private PointF startPoint = new PointF();
    private PointF currPoint = new PointF();
    private int touchSlop;
    private float dragThreshold;
    private Scroller scroller;
    private boolean flipped;
    private boolean needFlip = false;
    private int statusBarHeight;

    private boolean inBottomZone;

    private ReaderPresenter reader;

    /**
     * Listeners are notified in the order they were added, for every phase.
     */
    private List<ScrollListener> mListeners = new ArrayList<>();

    public void addListener(ScrollListener listener) {
        mListeners.add(listener);
    }

    public ReaderContainerLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        dragThreshold = ResourceUtil.getDimension(R.dimen.distance_60);
        scroller = new Scroller(context, new LinearInterpolator());
        statusBarHeight = StatusBarUtils.getStatusBarHeight(context);
    }

    public void setReader(ReaderPresenter reader) {
        this.reader = reader;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While a settle animation runs, every event is taken, so no new drag or child touch can
        // start mid-scroll.
        if (!scroller.isFinished()) {
            return true;
        }

        // Gestures are taken from children only while BookmarkManager reports getSyncing() as
        // true; otherwise children get every event.
        if (!BookmarkManager.getInstance().getSyncing())  {
            return false;
        }

        int action = ev.getAction();
        float x = ev.getX();
        float y = ev.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                startPoint.set(x, y);
                currPoint.set(startPoint);
                needFlip = false;
                flipped = false;
                // inBottomZone is true when the touch begins above statusBarHeight; such a gesture
                // is intercepted on its first move and then consumed by onTouchEvent without any
                // drag.
                inBottomZone = y < statusBarHeight;
                break;
            case MotionEvent.ACTION_MOVE:

                float diffX = x - startPoint.x;
                float diffY = y - startPoint.y;

                if (inBottomZone) {
                    return true;
                }
                // Intercepts only a downward, mostly vertical move past touch slop, and not during
                // auto reading or the up-down page animation. With slop 16, a move of dx 10 and dy
                // 20 is taken, but dx 30 and dy 20 is not.
                if (diffY > touchSlop && Math.abs(diffY) > Math.abs(diffX)
                        && !ReadingConfig.getInstance().isAutoReading()
                        && !ReadingConfig.getInstance().isUpDownAnimation()) {
                    return true;
                }
                break;
            default:
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!scroller.isFinished()) {
            return true;
        }
        if (inBottomZone) {
            return true;
        }

        int action = ev.getAction();
        float x = ev.getX();
        float y = ev.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                reader.onTouchStart();
                startPoint.set(x, y);
                currPoint.set(startPoint);
                break;
            case MotionEvent.ACTION_MOVE:

                float diffY = y - startPoint.y;
                // Moves at or above the start point are ignored, so pushing up never scrolls and
                // currPoint keeps its last downward value.
                if (diffY <= 0) {
                    break;
                }

                currPoint.set(x, y);

                // The first move beyond slop only starts the drag, without scrolling. Later moves
                // scroll. needFlip stays true until release or the next ACTION_DOWN.
                if (Math.abs(diffY) > touchSlop || needFlip) {
                    if (needFlip) {
                        applyDrag(startPoint, currPoint);
                    }
                    else {
                        startDrag();
                        needFlip = true;
                    }

                    // Listeners hear a flip only when the drag crosses dragThreshold. With a
                    // threshold of 180, a drag to 200 sends onDragFlip(true), going back to 150
                    // sends onDragFlip(false), and moves that stay on one side send nothing.
                    if (!flipped && Math.abs(diffY) > dragThreshold) {
                        notifyFlip(true);
                        flipped = true;
                    }
                    else if (flipped && Math.abs(diffY) < dragThreshold) {
                        notifyFlip(false);
                        flipped = false;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                if (y > startPoint.y) {
                    currPoint.set(x, y);
                }
                // Settles only if a drag actually started; a tap or a short move passes through
                // untouched.
                if (needFlip) {
                    settleScroll(startPoint, currPoint);
                    needFlip = false;
                }
                break;
            default:
        }
        return super.onTouchEvent(ev);
    }

    private void settleScroll(PointF startPoint, PointF currPoint) {
        // Scrolls from the release y back to the start y. With start 100 and release 350, the
        // scroller runs from 350 by -250 over SCROLL_DURATION, and each computeScroll step feeds
        // that y back through applyDrag until the distance reaches 0.
        int start = (int) currPoint.y;
        int dy = (int) (startPoint.y - currPoint.y);
        scroller.startScroll(0, start, 0, dy, SCROLL_DURATION);
        invalidate();

        // onDragEnd fires at release, before the settle animation plays, and flipped is worked out
        // again from the release distance instead of being read from the field.
        float diffY = currPoint.y - startPoint.y;
        boolean flipped = diffY > dragThreshold;
        for (ScrollListener listener : mListeners) {
            listener.onDragEnd(flipped);
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int currX = scroller.getCurrX();
            int currY = scroller.getCurrY();
            currPoint.set(currX, currY);

            applyDrag(startPoint, currPoint);

            // endDrag runs once, when the scroller finishes. Its setLoading(false) pairs with
            // setLoading(true) in startDrag.
            boolean finished = scroller.isFinished();
            if (finished) {
                endDrag();
            }
            invalidate();
        }
    }

    private void notifyFlip(boolean flip) {
        for (ScrollListener listener : mListeners) {
            listener.onDragFlip(flip);
        }
    }

    private static final int SCROLL_DURATION = 400;


    private void applyDrag(PointF startPoint, PointF currPoint) {
        float distance = currPoint.y - startPoint.y;

        // 下拉距离上限为 126dp
        float limitHeight = ScreenUtil.dpToPx(getContext(), 126.0f);

        distance = distance > limitHeight ? limitHeight : distance;
        // The negative scroll moves content down by the clamped distance, while listeners still
        // receive the unclamped points.
        scrollTo(0, -(int) distance);

        for (ScrollListener listener : mListeners) {
            listener.onDragMove(startPoint, currPoint);
        }
    }

    private void startDrag() {
        BookmarkManager.getInstance().setLoading(true);
        for (ScrollListener listener : mListeners) {
            listener.onDragStart();
        }
    }

    private void endDrag() {
        BookmarkManager.getInstance().setLoading(false);
        for (ScrollListener listener : mListeners) {
            listener.onDragReset();
        }
    }

    /**
     * Call order for one drag: onDragStart, then onDragMove for each move, onDragFlip on each
     * threshold crossing, onDragEnd at release, more onDragMove calls while settling, and
     * onDragReset when the settle ends.
     */
    public interface ScrollListener {

        void onDragStart();

        void onDragMove(PointF startPoint, PointF currPoint);

        void onDragFlip(boolean flip);

        void onDragReset();

        void onDragEnd(boolean flipped);
    }
}
