/*
 * Holds the ReaderView that the reader animations share and gives subclasses small package-level
 * helpers, each forwarding one call to that view, plus a shared speed step that writes
 * ReadingConfig.
 */
package com.lanrera.zxbook.reader.animation;

import android.content.Context;
import android.graphics.Bitmap;

import com.lanrera.android.util.ToastUtil;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.render.PagePosition;

public abstract class BaseAnimation implements AutoReadAnimation2 {
    /**
     * Log tag that AutoReadAnimation uses for its debug output.
     */
    protected final String tag = "AutoReadAnimation";
    private ReaderView pageView;

    BaseAnimation(ReaderView pageView) {
        this.pageView = pageView;
    }

    public final int getViewWidth() {
        return pageView.getWidth();
    }

    public final int getViewHeight() {
        return pageView.getHeight();
    }

    public final Context getContext() {
        return pageView.getContext();
    }

    final void invalidate() {
        pageView.invalidate();
    }

    final void postInvalidate() {
        pageView.postInvalidate();
    }

    final Bitmap getPageBitmap(PagePosition position) {
        return pageView.getPageBitmap(position);
    }

    final int getPageOffset(PagePosition position) {
        // 页面偏移暂未使用，恒为 0
        return 0;
    }

    /**
     * Several helpers call view methods with different names: preparePage calls showPage,
     * shiftPage calls goToPage, resetPage calls turnToPage and revealPage calls onPageTurnStart.
     * Check the view method before relying on a helper's name.
     */
    final void preparePage(PagePosition position) {
        pageView.showPage(position);
    }

    final void stopPageTurn() {
        pageView.onScrollEnd();
    }

    final void refreshView() {
        pageView.resetTouch();
    }

    final void setTurnForward(boolean direction) {
        pageView.setTurnForward(direction);
    }

    final boolean lacksPage(PagePosition position) {
        return !pageView.isPageAvailable(position);
    }

    final void shiftPage(PagePosition position) {
        pageView.goToPage(position);
    }

    final void revealPage(PagePosition position) {
        pageView.onPageTurnStart(position);
    }
    /**
     * Returns the view's isEdgePage, while hasPendingPage below returns the view's isPageReady.
     */
    final boolean isPageReady(PagePosition position) {
        return pageView.isEdgePage(position);
    }

    final void resetPage(PagePosition position) {
        pageView.turnToPage(position);
    }

    final boolean hasPendingPage(PagePosition position) {
        return pageView.isPageReady(position);
    }

    final void forwardToView(String event, String scrollType) {
        pageView.trackTurnEvent(event, scrollType);
    }

    @Override
    public void changeSpeed(boolean accelerate) {
        // Reads the stored speed rather than any animation field, so each step builds on the last
        // saved value.
        int speed = ReadingConfig.getInstance().getAutoReadSpeed();
        final int step = 3;
        if (accelerate) {
            // At a limit the call shows a toast and stores nothing.
            if (speed == 100) {
                ToastUtil.cancelToast();
                ToastUtil.showShortToast("已经是最高速度了");
                return;
            }
            // Steps of 3 are clamped to 0..100: 98 rises to 100, and 2 falls to 0 rather than -1.
            speed += step;
            if (speed > 100) {
                speed = 100;
            }
        } else {
            if (speed == 0) {
                ToastUtil.cancelToast();
                ToastUtil.showShortToast("已经是最低速度了");
                return;
            }
            speed -= step;
            if (speed < 0) {
                speed = 0;
            }
        }
        // Only the config is written here; AutoReadAnimation and BaseMoveAnimation update their
        // own speed field only through autoRead.
        ReadingConfig.getInstance().setAutoReadSpeed(speed);
    }

    /**
     * Empty defaults; subclasses override the hooks they need.
     */
    public void onStart() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onCancel() {
    }
}
