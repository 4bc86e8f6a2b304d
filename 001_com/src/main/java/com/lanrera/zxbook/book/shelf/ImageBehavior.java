/*
 * Moves the shelf header image with nested vertical scrolls in a CoordinatorLayout, keeping its
 * translation between minus maxTranslation and zero. After each move an optional listener receives
 * how much of the image's travel remains, as a 0..1 progress. setScrollEnabled can freeze the
 * movement.
 */
package com.lanrera.zxbook.book.shelf;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

import com.lanrera.zxbook.utils.ScreenUtil;

/**
 * 书架imageview滑动behavior
 */
public class ImageBehavior extends CoordinatorLayout.Behavior<View> {
    private float maxTranslation;//最大移动距离
    private ProgressListener progressListener;
    private boolean scrollEnabled;

    public ImageBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Travel is fixed at construction as the status bar height plus 122dp in pixels.
        maxTranslation = ScreenUtil.getStatusBarHeight(context) + ScreenUtil.dpToPx(context, 122.0F);
        scrollEnabled = true;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    /**
     * consumed is never written, so the scrolling target still gets the full dy and scrolls along
     * with the image.
     */
    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        if (!scrollEnabled) {
            return;
        }
        float translationY = child.getTranslationY();
        if (dy > 0) {//向上滑动
            //向上移动距离小于最大移动距离，则移动图片
            if (translationY > -maxTranslation) {
                // Example with maxTranslation 300: translation 0 and dy 50 give -50 and progress
                // (-50+300)/300 ≈ 0.83; dy 400 clamps at -300, giving progress 0.
                float realDy = Math.max(-maxTranslation, translationY - dy);
                child.setTranslationY(realDy);
                if (progressListener != null) {
                    float curTranslation = realDy + maxTranslation;
                    float range = maxTranslation;
                    float progress = curTranslation / range;
                    progressListener.onProgress(progress);
                }
            }
        } else {
            if (translationY < 0) {// dy <= 0 返回下拉
                // Downward scrolls raise translation back toward 0 without passing it, and at 0
                // progress reaches 1.
                float realDy = Math.min(0, translationY - dy);
                child.setTranslationY(realDy);
                if (progressListener != null) {
                    float curTranslation = realDy + maxTranslation;
                    float range = maxTranslation;
                    float progress = curTranslation / range;
                    progressListener.onProgress(progress);
                }
            }
        }
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View directTargetChild, @NonNull View target, int axes, int type) {
        return true;
    }

    public interface ProgressListener {
        void onProgress(float progress);
    }
}
