/*
 * Drives the pull-down refresh layout from nested vertical scrolls, keeping its translation
 * between 0 and maxTranslation. Unlike the image and recommendation behaviours it writes
 * consumed[1], so the scrolling list itself stays still while the layout moves.
 */
package com.lanrera.zxbook.book.shelf;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

import com.lanrera.zxbook.utils.ScreenUtil;
import com.lanrera.zxbook.widget.refreshlayout.RefreshLayout;

/**
 * 书架下拉刷新
 */
public class RefreshBehavior extends CoordinatorLayout.Behavior<RefreshLayout> {
    private int maxTranslation;
    private boolean scrollEnabled;

    public RefreshBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The default pull distance is the status bar height plus 162dp; setMaxTranslation can
        // replace it.
        maxTranslation = ScreenUtil.getStatusBarHeight(context) + ScreenUtil.dpToPx(context, 162.0F);
        scrollEnabled = true;
    }

    public void setMaxTranslation(int maxTranslation) {
        this.maxTranslation = maxTranslation;
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull RefreshLayout child, @NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        if (!scrollEnabled) {
            return;
        }
        float translationY = child.getTranslationY();
        if (dy > 0) {//向上滑动主内容
            //刷新内容向上移动距离小于零
            if (translationY > 0) {
                // The whole dy is consumed even when the clamp uses less; for example, translation
                // 30 with dy 50 moves only 30 yet consumes 50.
                consumed[1] = dy;
                float realDy = Math.max(0, translationY - dy);
                child.setTranslationY(realDy);
            }
        } else {
            //屏幕向下滑动
            if (!child.canScrollDown()) {
                //向下滑动刷新内容
                //超过刷新内容高度时，不再向下移动刷新内容
                if (translationY < maxTranslation) {
                    // Reached only once child.canScrollDown() returns false; with max 500,
                    // translation 480 and dy -50, the layout stops at 500.
                    consumed[1] = dy;
                    float realDy = Math.min(maxTranslation, translationY - dy);
                    child.setTranslationY(realDy);
                }
            }
        }
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull RefreshLayout child, @NonNull View directTargetChild, @NonNull View target, int axes, int type) {
        return true;
    }
}
