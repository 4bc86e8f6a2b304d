/*
 * Draws reader pages and turns them in response to touches, volume keys and direct calls.
 * TouchGestureHandler turns raw touch events into onDown, onScroll, onFling, onTap and
 * onLongPress. These consult ReadingConfig and the presenter, send selection gestures to the
 * presenter, and hand the rest to the current ReaderAnimation. The animation calls back through
 * the animation-package ReaderView methods to ask whether pages exist, report turns and fetch
 * bitmaps from PageBitmapCache; most of those callbacks just forward to the presenter. setReader
 * must run before any draw or touch, because nearly every path dereferences the presenter.
 */
package com.lanrera.zxbook.reader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.ToastUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.reader.animation.AutoReadAnimation;
import com.lanrera.zxbook.reader.animation.AutoReadAnimation2;
import com.lanrera.zxbook.reader.animation.BaseMoveAnimation;
import com.lanrera.zxbook.reader.animation.BitmapProvider;
import com.lanrera.zxbook.reader.animation.PageBitmapCache;
import com.lanrera.zxbook.reader.animation.ReaderAnimation;
import com.lanrera.zxbook.reader.animation.SimulationAnimation;
import com.lanrera.zxbook.reader.animation.SlidePageAnimation;
import com.lanrera.zxbook.reader.animation.SlidePageTurn;
import com.lanrera.zxbook.reader.animation.TouchPageTurn;
import com.lanrera.zxbook.reader.config.AutoAnimation;
import com.lanrera.zxbook.reader.config.PageAnimation;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.reader.model.TextRegion;
import com.lanrera.zxbook.reader.render.PagePosition;
import com.lanrera.zxbook.reader.render.ReaderDrawHelper;

import java.util.HashMap;
import java.util.List;

public class ReaderView extends View implements ReaderContainerLayout.ScrollListener, com.lanrera.zxbook.reader.animation.ReaderView, TouchGestureHandler.GestureCallback {

    /**
     * Null until setReader; onDraw and every gesture callback use it without a null check.
     */
    private ReaderPresenter presenter;
    private TouchGestureHandler touchHandler;
    /**
     * Page bitmap cache: resized in onDraw, rotated by turnPages on a completed turn, and marked
     * dirty by resetTouch.
     */
    private BitmapProvider pageSwitcher;
    /**
     * True from a long press that starts a new selection until the next fling or tap; onCursorMove
     * receives it so the presenter knows the drag belongs to that press.
     */
    private boolean longPressed;
    /**
     * Set when a long press lands while a selection already exists; the tap that ends that press
     * clears the selection instead of logging a menu event.
     */
    private boolean pendingSelection;
    /**
     * Cached manual-turn animation and the PageAnimation it was built for; getReaderAnimation
     * rebuilds it when the configured mode differs.
     */
    private ReaderAnimation animation;
    private PageAnimation animationMode;
    /**
     * Built lazily from the configured AutoAnimation and dropped by setAnimationEnabled(false), so
     * the next auto-read start uses whatever type is configured then.
     */
    private AutoReadAnimation2 autoReadAnimation;
    /**
     * Centre tap area, recomputed on every draw: the middle third horizontally and the top three
     * quarters vertically. For example, 1080x1920 gives x 360..720 and y 0..1440.
     */
    private RectF clickRegion = new RectF();
    /**
     * Size last pushed to the bitmap cache and ReadingConfig; a zero here forces the next onDraw
     * to push the size again.
     */
    private int lastWidth;
    private int lastHeight;
    /**
     * Set when prevPage or onDestroy starts a turn; only setTurnForward and finishTurn clear it.
     * isAnimating reports it.
     */
    private boolean turning;
    private Runnable pendingTapRunnable;
    private Runnable pendingLongPressRunnable;
    /**
     * Chooses between a synthetic touch through the animation and a direct, unanimated turn in
     * prevPage and onDestroy.
     */
    private boolean started = false;

    public ReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ReaderView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // Touch-mode focus lets the view receive the volume-key events that onKeyDown handles.
        setFocusableInTouchMode(true);
        setDrawingCacheEnabled(false);

        touchHandler = new TouchGestureHandler(context, this);

        pageSwitcher = new PageBitmapCache(this);
    }

    @Override
    public void setReader(ReaderPresenter reader) {
        presenter = reader;
    }

    @Override
    public boolean isPageReady(PagePosition position) {
        return presenter.isPageCached(position);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();

        // Integer division truncates, so odd sizes round the bounds down.
        clickRegion.set(width / 3, 0, 2 * width / 3, 3 * height / 4);

        // Updates the size when none is recorded yet. It also updates when the old dimensions are
        // swapped and the new shape matches the configured orientation (landscape wants width >
        // height), or when one side is unchanged and the other grew. For example, last 1080x1920
        // and now 1920x1080 in landscape matches on height == lastWidth with width > height, so it
        // updates. A height shrinking from 1920 to 1800 at the same width matches nothing, so the
        // stored size stays.
        if (lastWidth == 0 || lastHeight == 0 || ((height == lastWidth || width == lastHeight) && (ReadingConfig.getInstance().isReaderLandscape() ? width > height : height > width)) ||
                (lastHeight == height && width > lastWidth) || (lastWidth == width && height > lastHeight)) {
            pageSwitcher.setSize(width, height);
            ReadingConfig.getInstance().setScreenWidthPixels(width);
            ReadingConfig.getInstance().setScreenHeightPixels(height);
            Logger2.debug("ReaderView", "onDraw: height = " + height + ", mHeight = " + lastHeight + ", width = " + width + ", mWidth = " + lastWidth);
            // Runs after the new pixel size is stored in ReadingConfig, so the refresh lays out
            // pages against the new size.
            ReadingConfig.getInstance().notifyPageRefresh(true);
            lastWidth = width;
            lastHeight = height;
        }

        // Up/down and auto-move modes draw through ReaderDrawHelper first; the active animation
        // then draws over it.
        if (ReadingConfig.getInstance().isUpDownAnimation() || ReadingConfig.getInstance().isAutoReadMove()) {
            ReaderDrawHelper.getInstance().drawOn(canvas);
        }

        getReaderAnimation().draw(canvas);

        // Called at the end of every frame, after the page content is on the canvas.
        presenter.showMenuIfPending();
    }

    @Override
    public void setTouchEnabled(boolean enabled) {

        // Zeroing lastHeight makes the next onDraw resize the bitmap cache and request a page
        // refresh.
        lastHeight = 0;
    }

    @NonNull
    private AutoReadAnimation2 getAutoReadAnimation() {
        // Built once and reused until setAnimationEnabled(false) sets it back to null.
        if (autoReadAnimation == null) {
            AutoAnimation autoAnimation = ReadingConfig.getInstance().getAutoAnimation();
            switch (autoAnimation) {

                case COVER:
                    autoReadAnimation = new AutoReadAnimation(this);
                    break;
                case MOVE:
                    autoReadAnimation = new BaseMoveAnimation(this);
                    break;
            }
        }
        return autoReadAnimation;
    }

    @NonNull
    private ReaderAnimation getReaderAnimation() {
        // Auto reading takes priority. The cached manual animation is left untouched meanwhile and
        // is used again once auto reading ends.
        if (ReadingConfig.getInstance().isAutoReading()) {
            return getAutoReadAnimation();
        }

        PageAnimation type = ReadingConfig.getInstance().getAnimation();
        if (animation == null || animationMode != type) {
            animationMode = type;
            switch (type) {

                case NONE:
                    animation = new TouchPageTurn(this);
                    break;
                case SLIDE:
                    animation = new SlidePageAnimation(this);
                    break;
                case SIMULATION:
                    animation = new SimulationAnimation(this);
                    break;
                case UPDOWN:
                    animation = new SlidePageTurn(this);
                    break;
            }
        }
        return animation;
    }

    @Override
    public void recycleBitmaps() {
        // Acts only on the animation that is active now: the auto-read one while auto reading,
        // otherwise the manual one.
        getReaderAnimation().onDestroy();
    }

    @Override
    public void trackTurnEvent(String action, String param) {
        presenter.logEvent(action, param);
    }

    @Override
    public void resetTouch() {
        pageSwitcher.markAllDirty();
    }

    public void invalidatePage() {
        postInvalidate();
    }

    @Override
    public void setAnimationEnabled(boolean enabled, int time) {
        // Creates the auto-read animation first if needed, so even a disable call builds one
        // before discarding it.
        getAutoReadAnimation().autoRead(enabled, time);
        if (!enabled) {
            autoReadAnimation = null;
        }
    }

    @Override
    public void refresh() {
        getAutoReadAnimation().pause();
    }

    @Override
    public void restoreTouch() {
        getAutoReadAnimation().resume();
    }

    @Override
    public void computeScroll() {
        // The framework calls computeScroll while drawing; delegating here lets the active
        // animation advance its scroller each frame.
        getReaderAnimation().computeScroll();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return touchHandler.onTouch(this, event);
    }

    @Override
    public boolean onDown(PointF lastPoint) {
        // Called on every touch down, before any of the checks that may consume the event.
        presenter.onTouchStart();

        if (ReadingConfig.getInstance().isSpeaking()) {
            return true;
        }

        if (presenter.handleTouchAt(0, lastPoint.x, lastPoint.y)) {
            return true;
        }

        // An existing selection captures the gesture: the parent may not intercept, and the
        // presenter receives the down point as a cursor drag start.
        if (presenter.hasSelection()) {
            getParent().requestDisallowInterceptTouchEvent(true);
            presenter.onCursorDown(lastPoint.x, lastPoint.y);
            return true;
        } else if (presenter.isMenuShowing()) {
            // A down while the menu shows only hides the menu, returns false, and is not passed to
            // the animation.
            presenter.hideMenu();
            return false;
        }

        getReaderAnimation().onDown(lastPoint);
        return true;
    }

    @Override
    public void onLongPress(PointF lastPoint) {
        // When long press is refused, a toast explains why only in up/down or auto-reading mode;
        // other modes ignore the press silently.
        if (!presenter.canLongPress()) {
            if (ReadingConfig.getInstance().isUpDownAnimation() || ReadingConfig.getInstance().isAutoReading()) {
                ToastUtil.showShortToast(R.string.reader_not_support_long_press);
            }
            return;
        }
        if (!presenter.hasSelection()) {
            longPressed = true;
            presenter.onLongPress(lastPoint.x, lastPoint.y);
            // Blocks the parent from intercepting so the drag that extends the new selection stays
            // with this view.
            getParent().requestDisallowInterceptTouchEvent(true);
        } else {
            pendingSelection = true;
        }
    }

    @Override
    public void onScroll(PointF lastPoint, PointF point, boolean isDrag) {
        // Runs before the filters below, so even scrolls that are ignored keep the parent from
        // intercepting.
        getParent().requestDisallowInterceptTouchEvent(true);
        // Tests the gesture's start point, so a scroll that begins in a margin strip is ignored
        // even after it leaves the strip.
        if (isNextArea(lastPoint) || isPrevArea(lastPoint)) {
            return;
        }

        if (ReadingConfig.getInstance().isSpeaking()) {
            return;
        }

        if (presenter.handleTouchAt(2, lastPoint.x, lastPoint.y)) {
            return;
        }

        if (presenter.hasSelection()) {
            presenter.onCursorMove(point.x, point.y, longPressed);
        } else {
            getReaderAnimation().onMove(lastPoint, point);
        }
    }

    private boolean isNextArea(PointF lastPoint) {
        if (ReadingConfig.getInstance().isReaderLandscape()) {
            // In landscape the strip is the right padding; for example, width 1920 and padding 60
            // match x > 1860. In portrait it is the bottom margin: height 1920 and margin 100
            // match y > 1820.
            return lastPoint.x > (getWidth() - ReadingConfig.getInstance().getPaddingRight());
        }
        return lastPoint.y > (getHeight() - ReadingConfig.getInstance().getMarginBottomPx());
    }

    private boolean isPrevArea(PointF lastPoint) {
        if (ReadingConfig.getInstance().isReaderLandscape()) {
            // Landscape uses the left margin and portrait the top margin, measured from the view's
            // origin.
            return lastPoint.x < ReadingConfig.getInstance().getMarginLeftPx();
        }
        return lastPoint.y < ReadingConfig.getInstance().getMarginTopPx();
    }

    @Override
    public void onDragStart() {
        // Marks every cached page bitmap dirty and posts a redraw, so the next frame re-renders
        // pages.
        resetTouch();
        invalidatePage();
    }

    @Override
    public void onDragMove(PointF from, PointF to) {
    }

    @Override
    public void onDragFlip(boolean forward) {
    }

    @Override
    public void onDragEnd(boolean accepted) {
    }

    @Override
    public void onDragReset() {
        resetTouch();
        invalidatePage();
    }

    @Override
    public void onFling(PointF lastPoint, PointF point, float velocityX, float velocityY, boolean triggerClick) {

        // The wake lock and popup dismissal happen before any filter, so even a fling in a margin
        // strip or while speaking does both.
        presenter.acquireWakeLock();
        presenter.dismissPopup();

        if (isNextArea(lastPoint) || isPrevArea(lastPoint)) {
            return;
        }

        if (ReadingConfig.getInstance().isSpeaking()) {
            return;
        }

        if (presenter.handleTouchAt(1, lastPoint.x, lastPoint.y)) {
            return;
        }

        longPressed = false;

        // With a selection, the fling's end point finishes the cursor drag and a menu event tagged
        // custom is logged; the animation does not turn a page.
        if (presenter.hasSelection()) {
            presenter.onActionUp(point.x, point.y);

            HashMap<String, String> param = new HashMap<>();
            param.put("type", "custom");
            StatsUtils.onEvent("reader_show_selection_menu", "reader", param);
        } else {
            getReaderAnimation().onFling(lastPoint, point, velocityX, velocityY);
        }
    }

    private boolean isNotUpDownMode() {
        return ReadingConfig.getInstance().getAnimation() != PageAnimation.UPDOWN;
    }

    @Override
    public void onTap(PointF lastPoint, boolean isLongPressFinish) {
        // Cleared on every tap, including the one that ends a long press.
        longPressed = false;

        presenter.acquireWakeLock();
        presenter.dismissPopup();

        // A tap that ends a long press either clears a selection that already existed
        // (pendingSelection) or logs the menu event for the selection that press just made; either
        // way it stops here.
        if (isLongPressFinish) {
            if (pendingSelection) {
                pendingSelection = false;
                presenter.clearSelection();
            } else {
                HashMap<String, String> param = new HashMap<>();
                param.put("type", "auto");
                StatsUtils.onEvent("reader_show_selection_menu", "reader", param);
            }
            return;
        }

        // Unlike onFling, the presenter's own tap handling runs before the speaking check.
        if (presenter.handleTouchAt(1, lastPoint.x, lastPoint.y)) {
            return;
        }

        if (ReadingConfig.getInstance().isSpeaking()) {
            presenter.hideSelectionMenu();
            return;
        }

        if (presenter.hasSelection()) {
            presenter.clearSelection();
            getParent().requestDisallowInterceptTouchEvent(false);
        } else {
            // Tap order: an existing highlight region, then a readable position, then the centre
            // click region, and finally a page turn through the animation. Up/down mode skips the
            // first two.
            TextRegion bookSignRegion = presenter.findSelectionAt(lastPoint.x, lastPoint.y);
            Logger2.debug("ReaderView", "onFingerUp: lastPoint = " + lastPoint + ", bookSignRegion = " + bookSignRegion);
            if (bookSignRegion != null && isNotUpDownMode()) {
                List<Rect> rects = presenter.getSelectionRects(bookSignRegion);
                presenter.showSelectionRects(bookSignRegion, rects);
                HashMap<String, String> param = new HashMap<>();
                param.put("type", "high_light");
                StatsUtils.onEvent("reader_show_selection_menu", "reader", param);
            } else {
                ReadPosition position = presenter.getPositionAt((int) lastPoint.x, (int) lastPoint.y);
                if (position != null && isNotUpDownMode()) {
                    presenter.selectPosition(position);
                } else if (clickRegion.contains(lastPoint.x, lastPoint.y)) {
                    presenter.hideSelectionMenu();
                } else {
                    // Taps outside the centre region reach the animation's onUp, which may turn
                    // the page.
                    getReaderAnimation().onUp(lastPoint);
                }
            }
        }
    }

    @Override
    public void onCancel() {
        presenter.acquireWakeLock();
        presenter.dismissPopup();
    }

    @Override
    public boolean isPageAvailable(PagePosition position) {
        // The animation asks this before a turn; false sends the turn to goToPage.
        return presenter.canSwitchPage(position);
    }

    @Override
    public void goToPage(PagePosition position) {
        // Used when the requested page is not available; the presenter gets it as onPageDrawn.
        presenter.onPageDrawn(position);
    }

    @Override
    public void onPageTurnStart(PagePosition position) {
        presenter.onPageShown(position);
    }

    @Override
    public boolean isEdgePage(PagePosition position) {
        return presenter.canTurnPage(position);
    }

    @Override
    public void turnToPage(PagePosition position) {
        presenter.onPageDetached(position);
    }

    @Override
    public void setTurnForward(boolean forward) {
        // Rotates the cached bitmaps before notifying the presenter, so the cache already reflects
        // the turn when onPageTurned runs; then clears turning.
        pageSwitcher.turnPages(forward);
        presenter.onPageTurned(forward ? PagePosition.NEXT : PagePosition.PREVIOUS);
        turning = false;
    }

    /** A turn that went back to the page it started from. */
    @Override
    public void finishTurn() {
        turning = false;
        presenter.onScrollingBack();
    }

    @Override
    public void onPageTurnEnd() {
        presenter.onPageStart();
    }

    @Override
    public void showPage(PagePosition position) {
        // Starts pre-drawing the bitmap for position; onScrollEnd cancels a pre-draw still in
        // progress.
        pageSwitcher.preDraw(position);
    }

    @Override
    public void onScrollEnd() {
        pageSwitcher.cancelPreDraw();
    }

    @Override
    public Bitmap getPageBitmap(PagePosition position) {
        return pageSwitcher.getBitmap(position);
    }

    @Override
    public void onBitmapDrawn(Bitmap bitmap, PagePosition position) {
        presenter.setPageImage(bitmap, position);
    }

    @Override
    public void preparePage(PagePosition position) {
        // Only the call's side effect matters here; the PageViewCallbacks it returns are
        // discarded.
        presenter.getPageLayout(position);
    }

    @Override
    public void onBitmapPreDrawn(Bitmap bitmap, PagePosition position) {
        presenter.drawPage(bitmap, position);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys turn pages only when the setting is on and speech is not active; otherwise
        // they return false and are left unhandled.
        if (!ReadingConfig.getInstance().isVolumeTurnPage()) {
            return false;
        }
        if (ReadingConfig.getInstance().isSpeaking()) {
            return false;
        }
        if (KeyEvent.KEYCODE_VOLUME_UP == keyCode || KeyEvent.KEYCODE_VOLUME_DOWN == keyCode) {
            boolean isAutoReading = ReadingConfig.getInstance().isAutoReading();

            // Up goes to the previous page, or in auto reading calls changeSpeed(true); down goes
            // through onDestroy to the next page, or calls changeSpeed(false). Each manual turn is
            // logged.
            if (KeyEvent.KEYCODE_VOLUME_UP == keyCode) {
                // 音量加
                if (isAutoReading) {
                    getAutoReadAnimation().changeSpeed(true);
                } else {
                    prevPage();
                    trackTurnEvent("turn_previous_page", "turn_page_by_volume_key");
                }
            } else {
                // 音量减
                if (isAutoReading) {
                    getAutoReadAnimation().changeSpeed(false);
                } else {
                    onDestroy();
                    trackTurnEvent("turn_next_page", "turn_page_by_volume_key");
                }

            }
            // Returning true consumes the volume key, so it is not passed on to the rest of the
            // key handling.
            return true;
        }
        return false;
    }

    public void prevPage() {
        // Set on both paths; the direct path clears it only when it ends in setTurnForward.
        turning = true;
        if (started) {
            final PointF point = new PointF();
            // Sends a synthetic down and up at the top-left corner (1,1), which the animation
            // receives as a tap at that point.
            point.set(1, 1);
            getReaderAnimation().onDown(point);
            getReaderAnimation().onUp(point);
        } else {
            // Before start, the animation is skipped. If the page is unavailable, the presenter is
            // told it is drawn. If canTurnPage is true, it is reported detached. Otherwise the
            // page turns backward.
            PagePosition position = PagePosition.PREVIOUS;
            if (!isPageAvailable(position)) {
                goToPage(position);
            } else if (isEdgePage(position)) {
                turnToPage(position);
            } else {
                setTurnForward(false);
            }
        }
    }

    @Override
    public void onDestroy() {
        turning = true;
        if (started) {
            final PointF point = new PointF();
            // Mirrors prevPage with a synthetic tap at the bottom-right corner, for example
            // (1079,1919) on a 1080x1920 view, and turns forward instead of back.
            point.set(getWidth() - 1, getHeight() - 1);
            getReaderAnimation().onDown(point);
            getReaderAnimation().onUp(point);
        } else {
            // Without start, the turn skips the animation the same way prevPage does, but toward
            // NEXT, and ends in setTurnForward(true).
            PagePosition position = PagePosition.NEXT;
            if (!isPageAvailable(position)) {
                goToPage(position);
            } else if (isEdgePage(position)) {
                turnToPage(position);
            } else {
                setTurnForward(true);
            }
        }
    }

    @Override
    public boolean isAnimating() {
        return turning;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (!ReadingConfig.getInstance().isVolumeTurnPage()) {
            return false;
        }
        if (ReadingConfig.getInstance().isSpeaking()) {
            return false;
        }
        // Consumes the key-up for the same keys under the same conditions as onKeyDown.
        return KeyEvent.KEYCODE_VOLUME_UP == keyCode
                || KeyEvent.KEYCODE_VOLUME_DOWN == keyCode;

    }

    public void setStart(boolean start) {
        // Until this is true, prevPage and onDestroy turn pages directly instead of through the
        // animation.
        this.started = start;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the gesture handler and removes any queued tap or long-press runnables, so none
        // of them runs after the view leaves the window.
        touchHandler.release();
        if (pendingTapRunnable != null) {
            removeCallbacks(pendingTapRunnable);
            pendingTapRunnable = null;
        }
        if (pendingLongPressRunnable != null) {
            removeCallbacks(pendingLongPressRunnable);
            pendingLongPressRunnable = null;
        }
    }

}
