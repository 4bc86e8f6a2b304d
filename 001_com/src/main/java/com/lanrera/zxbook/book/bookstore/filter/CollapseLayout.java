/*
 * A LinearLayout that reveals or hides content by animating its own vertical scroll offset.
 * expand() scrolls from 0 to targetY, collapse() scrolls from the current offset back to 0, and at
 * the end of each animation every listener gets the expanded flag. The one animator field serves
 * both directions: an expand is ignored while any animation runs, but a collapse cancels it.
 */
package com.lanrera.zxbook.book.bookstore.filter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.HashSet;
import java.util.Set;

/**
 * 可折叠布局
 */
public class CollapseLayout extends LinearLayout {

    /*
     * 动画时长（毫秒）
     */
    private final int duration = 400;

    /**
     * Holds the latest animation of either direction; expand and collapse check it, and detaching
     * cancels it.
     */
    private ValueAnimator animator;

    /**
     * Set when an animation starts, not when it ends, so isExpanded() already returns the new
     * state mid-animation.
     */
    private boolean expanded;
    /**
     * A set, so adding the same listener twice notifies it once; iteration order is not defined.
     */
    private Set<OnCollapseListener> listeners = new HashSet<OnCollapseListener>();

    public CollapseLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        expanded = false;
    }

    /**
     * 添加折叠监听
     */
    public void addCollapseListener(OnCollapseListener collapseListener) {
        listeners.add(collapseListener);
    }

    public void clearCollapseListeners() {
        listeners.clear();
    }

    private void notifyListeners(boolean expand) {
        for (OnCollapseListener listener : listeners) {
            listener.onCollapseChanged(expand);
        }
    }

    /**
     * 展开视窗
     */
    public void expand(int targetY) {
        startExpandAnimation(targetY, duration);
    }

    /**
     * 展开视窗
     */
    public void expand(int targetY, int duration) {
        startExpandAnimation(targetY, duration);
    }

    private void startExpandAnimation(int targetY, int duration) {
        // Ignores the call, including its new target, while an expand or collapse is still
        // running.
        if (animator != null && animator.isStarted()) {
            return;
        }
        expanded = true;
        // Always starts at 0. For example, targetY 300 with 400 ms scrolls through 0..300 px.
        animator = ValueAnimator.ofInt(0, targetY);
        animator.setDuration(duration);
        animator.addUpdateListener(animator -> scrollTo(0, (int) animator.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Reads expanded when the animation ends, so it reports the state at that moment.
                notifyListeners(expanded);
            }
        });
        animator.start();
    }

    /**
     * 收起视窗
     */
    public void collapse() {
        expanded = false;
        int height = getScrollY();
        if (animator != null && animator.isStarted()) {
            // Cancelling also ends the old animator, so its end listener runs and reports
            // expanded, which is already false here.
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(height, 0);
        animator.setDuration(duration);
        animator.addUpdateListener(valueAnimator -> {
            int val = (Integer) valueAnimator.getAnimatedValue();
            scrollTo(0, val);
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                notifyListeners(expanded);
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Listeners are dropped on detach, so a view that is attached again needs them added anew.
        clearCollapseListeners();
        if (animator != null && animator.isStarted()) {
            animator.cancel();
            animator = null;
        }
    }

    public interface OnCollapseListener {
        void onCollapseChanged(boolean expanded);
    }

    public boolean isExpanded() {
        return expanded;
    }
}
