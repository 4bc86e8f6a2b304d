/*
 * Declares what the reader's page view offers the animation classes: page bitmaps and readiness by
 * position, navigation and turn control, touch switching, invalidation and drawing callbacks.
 */
package com.lanrera.zxbook.reader.animation;

import android.content.Context;
import android.graphics.Bitmap;

import com.lanrera.zxbook.reader.ReaderPresenter;
import com.lanrera.zxbook.reader.render.PagePosition;

/**
 * 阅读视图，使用页面位置对页面进行引用以屏蔽页面的变化，Animation只负责页面切换动画
 */
public interface ReaderView {

    void setReader(ReaderPresenter reader);

    Bitmap getPageBitmap(PagePosition pagePosition);

    void showPage(PagePosition pagePosition);

    void turnToPage(PagePosition pagePosition);

    void goToPage(PagePosition pagePosition);

    void setTurnForward(boolean turnForward);

    void finishTurn();

    void resetTouch();

    Context getContext();

    void postInvalidate();

    void trackTurnEvent(String eventName, String event);

    void onScrollEnd();

    boolean isPageAvailable(PagePosition pagePosition);

    boolean isEdgePage(PagePosition pagePosition);

    void onDestroy();

    void setTouchEnabled(boolean enabled);

    void restoreTouch();

    int getWidth();

    int getHeight();

    void setAnimationEnabled(boolean enabled, int land);

    boolean isAnimating();

    void onPageTurnStart(PagePosition pagePosition);

    void onPageTurnEnd();

    void recycleBitmaps();

    /**
     * PageBitmapCache calls this on its background PreDraw thread with the spare bitmap, which is
     * not shown until the later swap on the main thread.
     */
    void onBitmapPreDrawn(Bitmap bitmap, PagePosition position);

    /**
     * Called from PageBitmapCache.getBitmap after the background is painted, on whatever thread
     * requested the bitmap.
     */
    void onBitmapDrawn(Bitmap bitmap, PagePosition position);

    void preparePage(PagePosition position);

    boolean isPageReady(PagePosition position);

    void invalidate();

    void refresh();
}
