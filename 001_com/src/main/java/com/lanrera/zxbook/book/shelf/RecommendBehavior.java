/*
 * Slides the shelf recommendation container with nested vertical scrolls. Scrolling up pushes it
 * up by at most its own height and disables it once it is fully hidden. Scrolling down brings it
 * back to at most maxTranslation and re-enables it. It never consumes scroll distance, and
 * setScrollEnabled freezes it.
 */
package com.lanrera.zxbook.book.shelf;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.lanrera.zxbook.utils.ScreenUtil;

/**
 * 书架推荐滑动
 */
public class RecommendBehavior extends CoordinatorLayout.Behavior<FrameLayout> {
    private int maxTranslation;
    private boolean scrollEnabled;

    public RecommendBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The default lower limit is the status bar height plus 98dp; setMaxTranslation can
        // replace it.
        maxTranslation = ScreenUtil.getStatusBarHeight(context) + ScreenUtil.dpToPx(context, 98.0F);
        scrollEnabled = true;
    }

    public void setMaxTranslation(int maxTranslation) {
        this.maxTranslation = maxTranslation;
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull FrameLayout child, @NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        if (!scrollEnabled) {
            return;
        }
        float translationY = child.getTranslationY();
        // The upper limit is the container's height, read on every call.
        int containerTop = child.getHeight();
        if (dy > 0) {//向上滑动
            //向上移动距离小于最大移动距离，则移动容器
            if (translationY > -containerTop) {
                // Example: height 200, translation -180 and dy 50 give max(-200, -230) = -200; the
                // next upward scroll finds it at the limit and disables it.
                float realDy = Math.max(-containerTop, translationY - dy);
                child.setTranslationY(realDy);
            } else {
                //不再向上移动，同时设置容器内容不可点击
                child.setEnabled(false);
            }
        } else {
            if (translationY < maxTranslation) {// dy <= 0 返回下拉
                //恢复容器内容可点击
                float realDy = Math.min(maxTranslation, translationY - dy);
                // Any downward or zero dy below the limit re-enables the container, even after a
                // small move.
                child.setTranslationY(realDy);
                child.setEnabled(true);
            }
        }
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull FrameLayout child, @NonNull View directTargetChild, @NonNull View target, int axes, int type) {
        return true;
    }
}
