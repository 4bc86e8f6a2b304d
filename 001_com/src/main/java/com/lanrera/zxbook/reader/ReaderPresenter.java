/*
 * Declares what the reader's page view and menus need from the component that owns book state,
 * with ReaderView as one caller. Through it the view hands off gesture decisions (handleTouchAt,
 * getPositionAt, canLongPress), page-turn questions and reports (canSwitchPage, canTurnPage,
 * onPageShown, onPageTurned, onScrollingBack), finished page bitmaps (setPageImage, drawPage) and
 * analytics (logEvent). The default methods at the end add no behaviour of their own: each
 * delegates to one abstract method, so an implementation supplies only the abstract ones.
 */
package com.lanrera.zxbook.reader;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lanrera.zxbook.reader.entrance.ReadAwardBean;
import com.lanrera.zxbook.reader.model.BookModel2;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.reader.model.TextRegion;
import com.lanrera.zxbook.reader.render.PagePosition;
import com.lanrera.zxbook.reader.render.PageViewCallbacks;
import com.lanrera.zxbook.reader.selection.SelectionListener;

import java.util.List;

public interface ReaderPresenter extends SelectionListener {

    @Nullable
    BookModel2 getBookInfo();

    void setFullScreen(boolean reverseFullscreen);

    void onBookOpen();

    void redrawPages();

    void openScoreEntrance();

    void onStopReading();

    void onResumeReading();

    long getStartScore();

    long getTotalScore();

    void onRefreshBook();

    void onTouchStart();

    void onScrollStart();

    void onScrollEnd();

    void onPageStart();

    boolean shouldShowScoreNotify();

    /**
     * ReaderView calls this from goToPage when canSwitchPage is false for the turn's direction,
     * whether or not the turn was animated.
     */
    void onPageDrawn(PagePosition position);

    /**
     * ReaderView reaches this through turnToPage when canTurnPage returns true for the requested
     * direction.
     */
    void onPageDetached(PagePosition position);

    void setNightMode(boolean start);

    void setKeepScreenOn(boolean screenOn);

    PageViewCallbacks getPageLayout(PagePosition position);

    void dismissPopup();

    void onPageLoadedAll();

    /**
     * Receives NEXT or PREVIOUS only after the view's page bitmap cache has run turnPages for the
     * same direction.
     */
    void onPageTurned(PagePosition position);

    /**
     * A true result makes ReaderView report the position through onPageDetached instead of
     * completing the turn with setTurnForward.
     */
    boolean canTurnPage(PagePosition position);

    /**
     * A null result lets a tap fall through to the menu-region check or the page animation; in
     * up/down mode the view ignores even a non-null result.
     */
    @Nullable
    ReadPosition getPositionAt(int x, int y);

    boolean isPageCached(PagePosition position);

    void hideSelectionMenu();

    boolean isSelecting();

    void onSystemUiShown();

    void performResume();

    boolean isScoreEntranceEnabled();

    boolean hasBookmark();

    boolean canLongPress();

    void acquireWakeLock();

    /**
     * ReaderView passes type 0 on touch down, 2 on scroll, and 1 on both fling and tap; returning
     * true makes the view do nothing further with that event.
     */
    boolean handleTouchAt(int type, float lastPointX, float lastPointY);

    @Nullable
    List<Rect> getSelectionRects(TextRegion region);

    String getSelectedText(TextRegion region);

    Activity getHostActivity();

    /**
     * ReaderView forwards bitmaps from the animation's onBitmapDrawn here, and bitmaps pre-drawn
     * after showPage to drawPage.
     */
    void setPageImage(Bitmap bitmap, PagePosition position);

    void drawPage(Bitmap bitmap, PagePosition position);

    void onSystemUiHidden();

    void logEvent(String event, String param);

    boolean onBackPressed();

    void performPause();

    void showMenu();

    void showMessage(String message);

    void showReadAward(ReadAwardBean message, int toastGravity);

    void jumpTo(@NonNull ReadPosition position);

    ReadPosition getCurrentPosition();

    void setNotifiedScore(long score);

    long getUserId();

    void addBookmark();

    void deleteBookmark();

    void onChapterReady(@NonNull BookModel2 bookModel2, @Nullable ReadPosition chapter);

    PageViewCallbacks getPageState();

    void onPageShown(PagePosition position);

    /**
     * When false, the view calls onPageDrawn for that position instead of turning.
     */
    boolean canSwitchPage(PagePosition position);

    void selectPosition(ReadPosition position);

    void reloadBook();

    void refreshPage();

    void onSelectionClear();

    /**
     * Called when a turn ends back on its starting page; the view has already cleared its turning
     * flag by then.
     */
    void onScrollingBack();


    /** The free-read award changed: its bean and state (0 none, 1 counting, 2 claimable, 3 done). */
    default void onFreeReadAwardChanged(ReadAwardBean bean, int state) {
        showReadAward(bean, state);
    }

    // Plain names the menus, helpers and ReaderPresenter2 call, each reaching the method above
    // that does it.
    default BookModel2 getBook() {
        return getBookInfo();
    }

    /**
     * getPageView, getChapterManager, getChapterController and getPageManager all return whatever
     * getPageState returns; none of them goes through getPageLayout.
     */
    default BookModel2 getBookModel() {
        return getBookInfo();
    }

    default PageViewCallbacks getPageView() {
        return getPageState();
    }

    default PageViewCallbacks getChapterManager() {
        return getPageState();
    }

    default PageViewCallbacks getChapterController() {
        return getPageState();
    }

    default PageViewCallbacks getPageManager() {
        return getPageState();
    }

    default Activity getActivity() {
        return getHostActivity();
    }

    default void gotoPosition(@NonNull ReadPosition position) {
        jumpTo(position);
    }

    /**
     * Passes straight to onChapterReady, so a null position reaches it unchanged.
     */
    default void openBook(@NonNull BookModel2 book, @Nullable ReadPosition position) {
        onChapterReady(book, position);
    }

    // The menu's full-screen calls: setFullScreen leaves/enters full screen.
    default void onMenuShow() {
        // The menu always leaves full screen when shown and re-enters it when dismissed, whatever
        // the full-screen state was before the menu opened.
        setFullScreen(false);
    }

    default void onMenuDismiss() {
        setFullScreen(true);
    }
}
