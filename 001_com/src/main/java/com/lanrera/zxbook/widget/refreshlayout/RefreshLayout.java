/*
 * Pull-to-refresh container: the first non-header child is the content, and the header sits just
 * above the top edge. Both views are translated down by dragOffset to reveal the header. Drags
 * come either from raw touches, where onInterceptTouchEvent picks a touchState and onTouchEvent
 * moves by it, or from nested scrolling, which sets nestedScrolling to block the touch path until
 * it stops. On release, settle either animates to refreshHeight, which sets refreshing and calls
 * the listener, or animates closed. The animating flag blocks input and new animations until an
 * animator reaches its end value.
 */
package com.lanrera.zxbook.widget.refreshlayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingParent;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ListViewCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

public class RefreshLayout extends ViewGroup implements NestedScrollingChild, NestedScrollingParent {

    /**
     * Called each time the refresh animation reaches refreshHeight while no refresh is already
     * running.
     */
    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * When set, replaces the built-in top-of-content check in canScrollUp.
     */
    public interface OnChildScrollUpCallback {
        boolean canChildScrollUp(@NonNull RefreshLayout parent, @Nullable View child);
    }

    /**
     * True while a refresh or close animation runs. While it is set, touch handling returns false
     * and animateToRefresh and animateClose drop new requests.
     */
    private boolean animating;
    private boolean refreshing;
    /**
     * Fraction of finger movement applied to dragOffset, so a 50px move shifts the views 40px.
     */
    private final float dragRate = 0.8f;
    /**
     * Static, so shared by all instances; updateRefreshing waits refreshDelay + stopDelay, which
     * is 600 ms, before acting.
     */
    private static int refreshDelay = 400;
    private static int stopDelay = 200;
    /**
     * Current downward translation of the header and content in pixels: 0 is fully closed, and
     * refreshHeight is held open during a refresh.
     */
    private float dragOffset;
    private RefreshHeaderView header;
    private View targetView;
    private final int animDuration = 150;
    private int refreshHeight;
    private float lastTouchY;
    /**
     * Drag mode chosen in onInterceptTouchEvent: 0 none, 1 pulling down at the top, 3 pushing the
     * header back up while refreshing, 4 moving content down after it was shifted up.
     */
    private int touchState;
    private int triggerDistance;
    private int maxDistance;
    /**
     * Each animator is created on first use and then reused with new start values, so it never
     * gets more than one update listener.
     */
    ValueAnimator refreshAnimator;
    ValueAnimator closeAnimator;
    private OnRefreshListener refreshListener;
    private OnChildScrollUpCallback childScrollUpCallback;

    //NestedScroll相关属性
    private float nestedScrollOffset;
    /**
     * True from onNestedScrollAccepted until onStopNestedScroll. The raw nested offset above is
     * scaled by dragRate in onDragOffset.
     */
    private boolean nestedScrolling;
    /**
     * Reused on every nested callback: the first receives what the parent consumed in pre-scroll,
     * the second the window offset after dispatchNestedScroll.
     */
    private final int[] preScrollOffsetInWindow = new int[2];
    private final int[] scrollOffsetInWindow = new int[2];

    public RefreshLayout(Context context) {
        this(context, null);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setNestedScrollingEnabled(true);
        final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Worked values at density 2: indicator 76px, refreshHeight 120px, triggerDistance 76 + 22
        // = 98px, maxDistance 360px.
        final int indicatorHeight = (int) (38 * displayMetrics.density);
        refreshHeight = (int) (60 * displayMetrics.density);
        // triggerDistance lies halfway between the indicator height and the header height.
        triggerDistance = indicatorHeight + (refreshHeight - indicatorHeight) / 2;
        //允许最大下拉距离为刷新组件高度的3倍
        maxDistance = 3 * refreshHeight;

        // The header is added before any children inflated from XML, and ensureTargetView skips it
        // when choosing the content.
        header = new RefreshHeaderView(context);
        addView(header);
        // With only the header attached this finds nothing yet; onMeasure, onLayout and
        // updateRefreshing try again later.
        ensureTargetView();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        updateRefreshing(refreshing, null);
    }

    /**
     * If a refresh is running, the header switches to the message after refreshDelay. After
     * refreshDelay + stopDelay, the layout then either animates open, skipped if already
     * refreshing or a drag is active, or clears refreshing and animates closed.
     */
    public void updateRefreshing(final boolean refreshing, String message) {
        if (this.refreshing) {
            header.showMessageDelayed(refreshDelay, message);
        }
        postDelayed(new Runnable() {
            public void run() {
                ensureTargetView();
                if (refreshing) {
                    if (RefreshLayout.this.refreshing || touchState != 0) {
                        return;
                    }
                    animateToRefresh();
                } else {
                    RefreshLayout.this.refreshing = false;
                    // With dragOffset 0, animateClose only clears the flag; negative offsets are
                    // left alone.
                    if (dragOffset >= 0) {
                        animateClose();
                    }
                }
            }
        }, refreshDelay + stopDelay);
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (getChildCount() == 0) {
            return;
        }
        ensureTargetView();
        if (targetView == null) {
            return;
        }
        final View child = targetView;
        final int childLeft = getPaddingLeft();
        final int childTop = getPaddingTop();
        final int childWidth = width - getPaddingLeft() - getPaddingRight();
        final int childHeight = height - getPaddingTop() - getPaddingBottom();
        // The header occupies the strip just above the top edge, so it stays out of sight until
        // setTranslationY moves it down by dragOffset.
        header.layout(0, -refreshHeight, width, 0);
        child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ensureTargetView();
        if (targetView == null) {
            return;
        }
        // Both children get exact sizes: the content fills the padded area, and the header is the
        // padded width by refreshHeight.
        targetView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
        header.measure(MeasureSpec.makeMeasureSpec(
                getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(refreshHeight, MeasureSpec.EXACTLY));
    }

    /**
     * Picks the first child that is not the header, only once, and ignores later children. It is
     * made clickable so it consumes ACTION_DOWN and later moves keep passing through
     * onInterceptTouchEvent.
     */
    private void ensureTargetView() {
        if (targetView == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (!child.equals(header)) {
                    targetView = child;
                    targetView.setClickable(true);
                    break;
                }
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While animating or nested-scrolling, touches go to the content unchanged.
        if (!isEnabled() || animating || nestedScrolling) {
            return false;
        }
        final int action = ev.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = ev.getY();
                touchState = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // Measured from the last recorded y, which only moves once a drag mode is chosen,
                // so small moves add up until one is.
                final float offset = ev.getY() - lastTouchY;
                if (offset == 0) {
                    return false;
                } else if (offset > 0) {
                    if (dragOffset < 0) {
                        touchState = 4;
                    } else if (!canScrollUp()) {
                        touchState = 1;
                    }
                } else {
                    // Finger moving up while the header is shown during a refresh pushes the
                    // header back (state 3).
                    if (dragOffset > 0 && refreshing) {
                        touchState = 3;
                    }
                }
                if (touchState != 0) {
                    lastTouchY = ev.getY();
                }
                break;
            default:
                break;
        }

        // Returning true takes the rest of the gesture away from the content.
        return touchState != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || animating || nestedScrolling) {
            return false;
        }

        final int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchState = 0;
                break;
            case MotionEvent.ACTION_CANCEL:
            // Release or cancel hands the final position to settle and ends the drag.
            case MotionEvent.ACTION_UP:
                settle();
                touchState = 0;
                return false;
            case MotionEvent.ACTION_MOVE:
                final float y = event.getY();
                final float offset = y - lastTouchY;
                lastTouchY = y;
                // Without a drag (touchState 0, a gesture this layout got from its own
                // ACTION_DOWN) nothing moves, so dragOffset is left as it is.
                if (touchState == 0) {
                    break;
                }
                // Scaled by dragRate, so a 30px finger move adds 24px.
                dragOffset += dragRate * (offset);
                switch (touchState) {
                    case 1:
                        // Pulling back above the starting point clamps to 0 and closes both views.
                        if (dragOffset < 0) {
                            dragOffset = 0;
                            header.setTranslationY(dragOffset);
                            targetView.setTranslationY(dragOffset);
                            return false;
                        }
                        // Capped at maxDistance, which is three times refreshHeight.
                        if (dragOffset > maxDistance) {
                            dragOffset = maxDistance;
                        }
                        header.setTranslationY(dragOffset);
                        targetView.setTranslationY(dragOffset);
                        // The indicator changes only when not already refreshing; past
                        // triggerDistance, a release will start a refresh.
                        if (!refreshing) {
                            if (dragOffset > triggerDistance) {
                                header.showReleaseIndicator();
                            } else {
                                header.showPullIndicator();
                            }
                        }
                        break;
                    case 2:
                        if (dragOffset > 0) {
                            dragOffset = 0;
                            header.setTranslationY(dragOffset);
                            targetView.setTranslationY(dragOffset);
                            return false;
                        }
                        header.setTranslationY(dragOffset);
                        targetView.setTranslationY(dragOffset);
                        break;
                    case 3:
                        // Pushing up cannot go past fully closed.
                        if (dragOffset < 0) {
                            dragOffset = 0;
                            header.setTranslationY(dragOffset);
                            targetView.setTranslationY(dragOffset);
                            return false;
                        }
                        header.setTranslationY(dragOffset);
                        targetView.setTranslationY(dragOffset);
                        break;
                    case 4:
                        // Only the content moves here, never the header, and it stops at 0.
                        if (dragOffset > 0) {
                            dragOffset = 0;
                            targetView.setTranslationY(dragOffset);
                            return false;
                        }
                        targetView.setTranslationY(dragOffset);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean b) {
        // The request is swallowed for pre-21 AbsListView content and for content without nested
        // scrolling, so this layout can still intercept drags; otherwise it is passed up.
        if ((Build.VERSION.SDK_INT < 21 && targetView instanceof AbsListView)
                || (targetView != null && !ViewCompat.isNestedScrollingEnabled(targetView))) {
        } else {
            super.requestDisallowInterceptTouchEvent(b);
        }
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        // Refuses nested scrolls while refreshing, so drags during a refresh go through the touch
        // path as state 3.
        return isEnabled() && !refreshing && ((nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0);
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        super.onNestedScrollAccepted(child, target, axes);
        // Joins the outer nested-scroll chain as a child so that parents still receive the scroll.
        startNestedScroll(axes & ViewCompat.SCROLL_AXIS_VERTICAL);
        nestedScrollOffset = 0;
        // Blocks onInterceptTouchEvent and onTouchEvent until onStopNestedScroll.
        nestedScrolling = true;
    }

    @Override
    public int getNestedScrollAxes() {
        return super.getNestedScrollAxes();
    }

    @Override
    public void onStopNestedScroll(View target) {
        super.onStopNestedScroll(target);
        nestedScrolling = false;
        // Release is handled the same way as at the end of a touch drag.
        settle();
        nestedScrollOffset = 0;
        stopNestedScroll();
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // With the header pulled down, an upward scroll (dy > 0) shrinks the header first and
        // reports all of dy as consumed. For example, nestedScrollOffset 100 and dy 30 give 70 and
        // dragOffset 56. Overshooting below zero makes onDragOffset close and reset the views.
        if ((nestedScrollOffset > 0 && dy > 0) || (nestedScrollOffset < 0 && dy < 0)) {
            nestedScrollOffset -= dy;
            consumed[1] = dy;
            onDragOffset(nestedScrollOffset);
        }

        // The rest is offered to the parent, and the parent's share is added.
        final int[] parentConsumed = preScrollOffsetInWindow;
        if (dispatchNestedPreScroll(dx - consumed[0], dy - consumed[1], parentConsumed, null)) {
            consumed[0] += parentConsumed[0];
            consumed[1] += parentConsumed[1];
        }
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        // Dispatched first so that any window offset from a parent moving this view is known
        // before the leftover is computed.
        dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, scrollOffsetInWindow);

        if (!isEnabled() || animating) {
            return;
        }

        // Leftover downward motion plus any shift of this view within the window.
        final int dy = dyUnconsumed + scrollOffsetInWindow[1];
        if (dy < 0 && !canScrollUp()) {
            // Each event can pull by at most 50px, so dyUnconsumed -80 adds only 50 to
            // nestedScrollOffset.
            final int distance = dy < -50 ? -50 : dy;
            nestedScrollOffset -= distance;
        }
        // Called even when nothing was added, which re-applies the current offset.
        onDragOffset(nestedScrollOffset);
    }

    //下拉偏移界面变化
    private void onDragOffset(float offset) {
        // A raw offset of 150 gives dragOffset 120, capped at maxDistance; zero or below resets
        // both views and cancels any animation.
        this.dragOffset = dragRate * offset;
        if (dragOffset > 0) {
            if (dragOffset > maxDistance) {
                dragOffset = maxDistance;
            }
            header.setTranslationY(dragOffset);
            targetView.setTranslationY(dragOffset);
            if (dragOffset > triggerDistance) {
                header.showReleaseIndicator();
            } else {
                header.showPullIndicator();
            }
        } else {
            dragOffset = 0;
            cancelAnimations();
        }
    }

    //释放触摸事件结束位置
    private void settle() {
        // Past triggerDistance, this always animates to refreshHeight, even while refreshing,
        // which brings an over-pulled header back. Below it, the views close unless a refresh is
        // running, in which case the header stays where it was released. Negative offsets are left
        // as they are.
        if (dragOffset == 0) {
            return;
        }
        if (dragOffset > 0) {
            if (dragOffset > triggerDistance) {
                animateToRefresh();
            } else if (!refreshing) {
                animateClose();
            }
        }
    }

    private void animateToRefresh() {
        // If an animation is already running, this call is dropped.
        if (animating) {
            return;
        }
        animating = true;
        if (refreshAnimator == null) {
            // Starts from the current offset, for example 98px to 120px in 150 ms.
            refreshAnimator = ValueAnimator.ofFloat(Math.abs(dragOffset), (float) refreshHeight);
            refreshAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    final float distance = (float) animation.getAnimatedValue();
                    dragOffset = distance;
                    header.setTranslationY(dragOffset);
                    targetView.setTranslationY(dragOffset);
                    // The refresh begins only on the frame that lands exactly on refreshHeight.
                    // The listener fires once because refreshing is checked first.
                    if (distance == (float) refreshHeight) {
                        if (!refreshing) {
                            header.startAnimation();
                            refreshing = true;
                            if (refreshListener != null) {
                                refreshListener.onRefresh();
                            }
                        }
                        // Clearing animating here is what lets touches through again.
                        animating = false;
                    }
                }
            });
            refreshAnimator.setDuration(animDuration);
        } else {
            refreshAnimator.setFloatValues(Math.abs(dragOffset), (float) refreshHeight);
        }
        refreshAnimator.start();
    }

    private void animateClose() {
        // Nothing to animate, so only the flag is cleared.
        if (dragOffset == 0) {
            refreshing = false;
            return;
        }
        if (animating) {
            return;
        }
        animating = true;
        if (closeAnimator == null) {
            closeAnimator = ValueAnimator.ofFloat(Math.abs(dragOffset), 0);
            closeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    final float distance = (float) animation.getAnimatedValue();
                    dragOffset = distance;
                    header.setTranslationY(dragOffset);
                    header.onPullProgress(dragOffset, triggerDistance, refreshHeight);
                    targetView.setTranslationY(dragOffset);
                    // refreshing is cleared on the first frame, so onStartNestedScroll accepts
                    // again while the views are still closing.
                    refreshing = false;
                    // animating stays true until the final 0 frame.
                    if (distance == 0) {
                        animating = false;
                    }
                }
            });
            closeAnimator.setDuration(animDuration);
        } else {
            closeAnimator.setFloatValues(Math.abs(dragOffset), 0);
        }
        closeAnimator.start();
    }

    private void cancelAnimations() {
        // A cancelled animator never reaches the end frame that would clear animating, so the flag
        // and both translations are reset here directly.
        if (refreshAnimator != null) {
            refreshAnimator.cancel();
        }
        if (closeAnimator != null) {
            closeAnimator.cancel();
        }
        animating = false;
        if (header != null) {
            header.setTranslationY(0);
        }
        if (targetView != null) {
            targetView.setTranslationY(0);
        }
    }

    //目标视图是否还能向上滑动（未到顶部）
    private boolean canScrollUp() {
        // When set, the callback alone decides. Otherwise ListView uses ListViewCompat and other
        // views use canScrollVertically(-1). targetView must already be set when there is no
        // callback.
        if (childScrollUpCallback != null) {
            return childScrollUpCallback.canChildScrollUp(this, targetView);
        }

        if (targetView instanceof ListView) {
            return ListViewCompat.canScrollList((ListView) targetView, -1);
        }

        return targetView.canScrollVertically(-1);
    }

    /**
     * Same test downward, but unlike canScrollUp it ignores the callback.
     */
    public boolean canScrollDown() {
        if (targetView instanceof ListView) {
            return ListViewCompat.canScrollList((ListView) targetView, 1);
        }

        return targetView.canScrollVertically(1);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops both animators so no update runs after detachment, and resets animating.
        cancelAnimations();
    }

    public void setOnChildScrollUpCallback(@Nullable OnChildScrollUpCallback callback) {
        childScrollUpCallback = callback;
    }
}
