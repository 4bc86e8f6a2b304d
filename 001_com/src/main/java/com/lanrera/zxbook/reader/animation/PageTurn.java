/*
 * Gives page-turn animations a fixed set of final calls onto the ReaderView passed at
 * construction: view size, invalidation, page bitmaps by position, turn control, navigation and
 * event tracking. Subclasses reach the view only through these delegates, and the package-private
 * constructor keeps direct subclasses inside this package.
 */
package com.lanrera.zxbook.reader.animation;

import android.graphics.Bitmap;

import com.lanrera.zxbook.reader.render.PagePosition;

public abstract class PageTurn implements ReaderAnimation {

    private ReaderView view;

    PageTurn(ReaderView view) {
        this.view = view;
    }

    public final int getViewWidth() {
        return view.getWidth();
    }

    public final int getViewHeight() {
        return view.getHeight();
    }

    final void invalidateView() {
        view.invalidate();
    }

    final void postInvalidateView() {
        view.postInvalidate();
    }

    @Override
    public void onDestroy() {

    }

    final Bitmap getPageBitmap(PagePosition position) {
        return view.getPageBitmap(position);
    }

    final void setTurnForward(boolean turnNext) {
        view.setTurnForward(turnNext);
    }

    final void finishTurn() {
        view.finishTurn();
    }

    /**
     * Inverts isPageAvailable, so callers branch on the missing case.
     */
    final boolean isPageMissing(PagePosition pagePosition) {
        return !view.isPageAvailable(pagePosition);
    }

    final void goToPage(PagePosition pagePosition) {
        view.goToPage(pagePosition);
    }

    final boolean isEdgePage(PagePosition position) {
        return view.isEdgePage(position);
    }

    final void turnToPage(PagePosition pagePosition) {
        view.turnToPage(pagePosition);
    }

    final void trackTurnEvent(String eventName, String eventValue) {
        view.trackTurnEvent(eventName, eventValue);
    }
}
