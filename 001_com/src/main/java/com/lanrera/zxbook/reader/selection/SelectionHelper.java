/*
 * Handles text selection on reader pages: a long press selects a paragraph, dragging a cursor
 * handle resizes the selection, and lifting the finger shows or dismisses a menu. The current
 * selection is the book's end region. Handlers change it, then call redrawPages. Touch input
 * arrives through onLongPress, onCursorDown, onCursorMove and onActionUp, in that order for a
 * gesture. movingCursor, reversed and lastTouchPoint carry the state from one call to the next.
 * The menu actions (note, copy, share, remove) act on a region and then usually clear the
 * selection. Warnings about reaching a screen corner are posted as delayed main-looper messages
 * and shown as toasts.
 */
package com.lanrera.zxbook.reader.selection;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ViewConfiguration;

import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.AppHelper;
import com.lanrera.android.util.ToastUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.reader.ReaderPresenter;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.menu.SelectionMenu;
import com.lanrera.zxbook.reader.model.BookModel2;
import com.lanrera.zxbook.reader.model.PageInfo;
import com.lanrera.zxbook.reader.model.ParagraphInfo;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.reader.model.SelectionCursor;
import com.lanrera.zxbook.reader.model.TextRegion;
import com.lanrera.zxbook.reader.model.book.OnlineBook;
import com.lanrera.zxbook.reader.note.BookNoteActivity;
import com.lanrera.zxbook.reader.note.BookNoteManager;
import com.lanrera.zxbook.reader.note.BookNoteModel;
import com.lanrera.zxbook.reader.render.PageViewCallbacks;
import com.lanrera.zxbook.reader.share.BookShareActivity;

import java.util.ArrayList;
import java.util.List;

public class SelectionHelper implements Handler.Callback, SelectionListener {
    private ReaderPresenter reader;
    private SelectionMenu menu;
    /**
     * Set by a long press so that showMenuIfPending opens the menu once, after the new selection
     * has been drawn.
     */
    private boolean showMenuOnDraw = false;
    private Handler handler;
    /**
     * Message codes for the delayed corner warnings. At most one of the two is pending at a time,
     * as scheduleLongPress ensures.
     */
    private static final int MSG_START_RIGHT_DRAG_WARNING = 1;
    private static final int MSG_START_LEFT_DRAG_WARNING = 2;
    private Activity activity;
    /**
     * The long-press point, which extendSelection uses as the fixed anchor end of the selection.
     */
    private PointF lastTouchPoint = new PointF();
    /**
     * True while the end cursor is the one being dragged. adjustSelection flips it whenever the
     * two ends swap order.
     */
    private boolean reversed;
    /**
     * The cursor handle picked up by the current gesture. If it is still null on finger-up, the
     * selection is cleared.
     */
    private SelectionCursor movingCursor;

    public SelectionHelper(ReaderPresenter reader, Activity activity) {
        this.reader = reader;
        handler = new Handler(Looper.getMainLooper(), this);
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_START_RIGHT_DRAG_WARNING:
                showLimitMessage(true);
                break;
            case MSG_START_LEFT_DRAG_WARNING:
                showLimitMessage(false);
                break;
            default:
                break;
        }
        // Every message counts as handled, including unknown codes, so nothing falls through to
        // another callback.
        return true;
    }

    public void setMenu(SelectionMenu menu) {
        this.menu = menu;
    }

    @Override
    public boolean isMenuShowing() {
        return menu.isShowing();
    }

    private void showMenu() {
        BookModel2 book = reader.getBookInfo();
        if (book == null) {
            return;
        }
        // Passes the page state's bookmark rects along with the current selection, and does
        // nothing when no book is loaded.
        showSelectionRects(book.getEndRegion(), reader.getPageState().getBookmarkRects());
    }

    @Override
    public void hideMenu() {
        menu.hide();
    }

    private void showLimitMessage(boolean right) {
        ToastUtil.showShortToast("选择内容达到限制");
    }

    @Override
    public boolean hasSelection() {
        BookModel2 book = reader.getBookInfo();
        return book != null && book.getEndRegion() != null;
    }

    @Override
    public void onLongPress(float x, float y) {
        lastTouchPoint.x = x;
        lastTouchPoint.y = y;
        BookModel2 book = reader.getBookInfo();
        if (book == null) {
            return;
        }
        // The element under the finger. An incomplete hit, or a missing chapter or page, ends the
        // press with no vibration and no selection.
        TextRegion er = reader.getPageState().getElementAt((int) x, (int) y);
        if (er.isIncomplete()) {
            return;
        }
        ReadPosition position = book.getCurrentPosition();
        if (book.getChapterById(position.chapterId) == null) {
            return;
        }
        PageInfo page = book.getPageAt(position);
        if (page == null) {
            return;
        }

        Vibrator vibrator = (Vibrator) AppHelper.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(100);

        // Widens the hit element to the whole paragraph that contains it, so a long press selects
        // a full paragraph. If no paragraph matches, only the element is selected.
        for (ParagraphInfo p : page.getParagraphs()) {
            if (p.containsRegion(er)) {
                er.copyFrom(p);
                break;
            }
        }
        book.setEndRegion(er);
        reader.redrawPages();
        showMenuOnDraw = true;
    }

    @Override
    public void clearSelection() {
        BookModel2 book = reader.getBookInfo();
        if (book == null) {
            return;
        }
        book.setEndRegion(null);
        reader.redrawPages();
        cancelLongPressMessages();
    }

    private void cancelLongPressMessages() {
        handler.removeMessages(MSG_START_RIGHT_DRAG_WARNING);
        handler.removeMessages(MSG_START_LEFT_DRAG_WARNING);
    }

    @Override
    public void onCursorDown(float x, float y) {
        // Reset first so that an early return leaves no cursor grabbed, and onActionUp then clears
        // the selection.
        movingCursor = null;
        if (reader.getBookInfo() == null) {
            return;
        }
        movingCursor = reader.getPageState().hitTestElement(x, y);
        if (movingCursor != null) {
            // Grabbing the right-hand cursor means the end of the selection moves.
            reversed = movingCursor.getRightCursor();
        } else {
            reversed = false;
        }
        hideMenu();
    }

    @Override
    public void onCursorMove(float x, float y, boolean onMainThread) {
        if (onMainThread) {
            // With the flag set, the drag extends the selection from the long-press anchor.
            // Without it, the grabbed cursor handle moves.
            extendSelection(x, y);
        } else {
            adjustSelection(x, y);
        }
    }

    /**
     * Moves the grabbed end of the selection to the text under the finger, warns when the finger
     * sits in a corner, and keeps start before end by swapping the ends when they cross.
     */
    private void adjustSelection(float x, float y) {
        if (movingCursor == null) {
            return;
        }
        if (reader.isSelecting()) {
            return;
        }
        BookModel2 book = reader.getBookInfo();
        if (book == null) {
            return;
        }
        TextRegion region = book.getEndRegion();
        ReadPosition start = region.getStartPosition();
        ReadPosition end = region.getEndPosition();
        if (start != null && end != null) {
            int screenWidth = ReadingConfig.getInstance().getScreenWidthPixels();
            int screenHeight = ReadingConfig.getInstance().getScreenHeightPixels();
            int marginLeft = ReadingConfig.getInstance().getMarginLeftPx();
            int marginRight = ReadingConfig.getInstance().getPaddingRight();
            int marginTop = ReadingConfig.getInstance().getMarginTopPx();
            int marginBottom = ReadingConfig.getInstance().getMarginBottomPx();
            // The bottom-right zone lies past both the width minus getPaddingRight and the height
            // minus the bottom margin. The top-left zone lies inside both the left and top
            // margins. Anywhere else, a pending warning is cancelled.
            if (x > (screenWidth - marginRight) && y > (screenHeight - marginBottom)) {
                scheduleLongPress(true);
            } else if (x < marginLeft && y < marginTop) {
                scheduleLongPress(false);
            } else {
                cancelLongPressMessages();
            }
            int si = book.getChapterIndex(start.chapterId);
            int ei = book.getChapterIndex(end.chapterId);
            // Chapter index is compared first, then position within the same chapter. After a
            // swap, reversed flips so that the finger keeps dragging the same physical handle.
            if (si > ei || (si == ei && start.compareTo(end) > 0)) {
                region.setStartPosition(end);
                region.setEndPosition(start);
                reversed = !reversed;
            }
            PageViewCallbacks pageState = reader.getPageState();
            int abx;
            int aby;
            // The probe point is offset by the cursor size so the hit lands on text, not on the
            // handle. For example, x=300 and y=500 with an end cursor 40 wide and 60 tall gives
            // the probe point (260, 440). With the start cursor the x offset is added instead,
            // giving (340, 440).
            if (reversed) {
                SelectionCursor cursor = pageState.getEndCursor();
                abx = (int) ((int) x - cursor.width());
                aby = (int) ((int) y - cursor.height());
            } else {
                SelectionCursor cursor = pageState.getStartCursor();
                abx = (int) ((int) x + cursor.width());
                aby = (int) ((int) y - cursor.height());
            }
            TextRegion t = pageState.getRegionAt(abx, aby, reversed);
            // An incomplete hit leaves the region unchanged and skips redrawPages.
            if (t.isIncomplete()) {
                return;
            } else {
                if (reversed) {
                    region.setEndPosition(t.getEndPosition());
                } else {
                    region.setStartPosition(t.getStartPosition());
                }
                reader.redrawPages();
            }
        }
    }

    /**
     * Builds the selection between the long-press anchor and the current point, putting whichever
     * comes later in the text at the end.
     */
    private void extendSelection(final float x, final float y) {
        BookModel2 book = reader.getBookInfo();
        if (book == null) {
            return;
        }
        TextRegion sel = book.getEndRegion();
        PageViewCallbacks pageState = reader.getPageState();
        TextRegion ser = pageState.getRegionAt((int) x, (int) y, true);
        TextRegion lser = pageState.getRegionAt((int) lastTouchPoint.x, (int) lastTouchPoint.y, true);
        if (ser.getStartPosition() == null || lser.getStartPosition() == null) {
            return;
        }
        boolean right = ser.getStartPosition().compareTo(lser.getStartPosition()) > 0;
        // If the finger is past the anchor, the selection runs from the anchor's start to the end
        // of the current region and the end cursor becomes the moving one. Otherwise it runs from
        // the current region's start to the anchor's end, and the start cursor moves.
        if (right) {
            ReadPosition start = ser.getEndPosition();
            ReadPosition end = lser.getStartPosition();
            if (end == null || start == null) {
                return;
            }
            sel.setEndPosition(start);
            sel.setStartPosition(end);
            movingCursor = pageState.getEndCursor();
        } else {
            ReadPosition start = ser.getStartPosition();
            ReadPosition end = lser.getEndPosition();
            if (start == null || end == null) {
                return;
            }
            sel.setStartPosition(start);
            sel.setEndPosition(end);
            movingCursor = pageState.getStartCursor();
        }
        reader.redrawPages();
    }

    /**
     * A warning already pending for the same corner is left alone, so its timer is not restarted
     * on every move. Switching corners cancels the other warning first. The delay is the system
     * long-press timeout.
     */
    private void scheduleLongPress(boolean right) {
        if (right) {
            if (!handler.hasMessages(MSG_START_RIGHT_DRAG_WARNING)) {
                cancelLongPressMessages();
                handler.sendEmptyMessageDelayed(MSG_START_RIGHT_DRAG_WARNING, ViewConfiguration.getLongPressTimeout());
            }
        } else if (!handler.hasMessages(MSG_START_LEFT_DRAG_WARNING)) {
            cancelLongPressMessages();
            handler.sendEmptyMessageDelayed(MSG_START_LEFT_DRAG_WARNING, ViewConfiguration.getLongPressTimeout());
        }
    }

    @Override
    public void onActionUp(float x, float y) {
        Logger2.debug("SelectionHelper", "onActionUpInSelectionMode: x = " + x + ", y = " + y + ", mMovingCursor = " + movingCursor);
        if (movingCursor == null) {
            clearSelection();
        } else {
            showMenu();
        }
    }

    @Override
    public void showMenuIfPending() {
        if (hasSelection() && !isMenuShowing() && showMenuOnDraw) {
            Logger2.debug("SelectionHelper", "show selection menu on drawn");
            showMenu();
            showMenuOnDraw = false;
        }
    }

    /**
     * Clears every pending message and drops the handler. The methods that post or cancel warnings
     * dereference the handler, so they must not run after this.
     */
    public void release() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public void openNoteEditor(TextRegion region, ReadPosition tip) {
        BookModel2 book = reader.getBookInfo();
        if (book == null) {
            return;
        }
        // The selection is cleared and redrawn before the editor screen opens.
        book.setEndRegion(null);
        reader.redrawPages();
        // Despite its name, this value is the progress string for the current page position. The
        // current chapter's name is passed separately, just before it.
        String chapterName = reader.getBookInfo().getProgress(reader.getPageState().getPosition());
        BookNoteActivity.start(
                activity, region.getStartPosition(), region.getEndPosition(), tip, reader.getSelectedText(region)
                , reader.getBookInfo().getCurrentChapter().getName(), chapterName, reader.getBookInfo().getBookId(),
                reader.getBookInfo().getPath(), reader.getUserId());
    }

    /**
     * Saves a note only when the region and both of its ends are present. Each end is stored as
     * chapter id plus paragraph, element and character indexes. The progress string comes from the
     * current page position, not from the region.
     */
    private void saveNote(@NonNull BookModel2 book, TextRegion region) {
        if (region == null) {
            return;
        }
        ReadPosition start = region.getStartPosition();
        ReadPosition end = region.getEndPosition();
        if (start == null || end == null) {
            return;
        }
        BookNoteModel note = new BookNoteModel();
        note.uid = reader.getUserId();
        note.bookId = book.getBookId();
        note.bookPath = book.getPath();
        note.startChapterId = start.chapterId;
        note.startParagraphIndex = start.paragraphIndex;
        note.startElementIndex = start.elementIndex;
        note.startCharIndex = start.charIndex;
        note.endChapterId = end.chapterId;
        note.endParagraphIndex = end.paragraphIndex;
        note.endElementIndex = end.elementIndex;
        note.endCharIndex = end.charIndex;
        note.text = reader.getSelectedText(region);
        note.chapterName = reader.getBookInfo().getCurrentChapter().getName();
        note.progress = reader.getBookInfo().getProgress(reader.getPageState().getPosition());
        BookNoteManager.getInstance().addSignRecord(note);
    }


    @Override
    public void addNote(TextRegion region) {
        BookModel2 book = reader.getBookInfo();
        if (book == null) {
            return;
        }
        saveNote(book, region);
    }

    @Override
    public void removeNote(final TextRegion region) {
        BookModel2 book = reader.getBookInfo();
        if (book == null) {
            return;
        }
        removeNotesAt(book, region);
        book.setEndRegion(null);
        reader.redrawPages();
    }

    /**
     * 删除点击区域的所有笔记
     */
    private void removeNotesAt(@NonNull BookModel2 book, TextRegion region) {
        // Matches are collected first and removed afterwards, because removing from a list while a
        // for-each loop walks it throws ConcurrentModificationException. The in-memory list is
        // updated at once, and the stored records are removed asynchronously.
        List<BookNoteModel> notes = book.getNotes();
        List<BookNoteModel> toRemove = new ArrayList<>();
        for (BookNoteModel note : notes) {
            if (note.contains(region)) {
                toRemove.add(note);
            }
        }
        notes.removeAll(toRemove);
        BookNoteManager.getInstance().removeSignRecordsAsync(toRemove);
    }

    @Override
    public void copyText(TextRegion region) {
        BookModel2 book = reader.getBookInfo();
        if (book == null) {
            return;
        }
        String selectedText = reader.getSelectedText(region);
        ClipboardManager clipboard = (ClipboardManager) AppHelper.getContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip is plain text with a null label.
        ClipData clip = ClipData.newPlainText(null, selectedText);
        clipboard.setPrimaryClip(clip);
        book.setEndRegion(null);
        reader.redrawPages();
        ToastUtil.showShortToast(R.string.copy_hint);
    }

    @Override
    public void shareSelection(TextRegion region) {
        BookModel2 book = reader.getBookInfo();
        if (book == null) {
            return;
        }

        // Only an OnlineBook opens the share screen, but the selection is cleared for any book.
        if (book instanceof OnlineBook) {
            OnlineBook currentBook = (OnlineBook) book;
            String selectedText = reader.getSelectedText(region);
            BookShareActivity.start(activity, selectedText, currentBook.getBookId(), currentBook.getBookName(),
                    currentBook.getImage(), currentBook.getAuthor(), reader.getUserId());
        }
        book.setEndRegion(null);
        reader.redrawPages();
    }

    @Nullable
    @Override
    public TextRegion findSelectionAt(float x, float y) {
        // May return null when no region is at the point.
        return reader.getPageState().getRegionAtPoint(x, y);
    }

    @Override
    public void showSelectionRects(TextRegion region, List<Rect> rects) {
        menu.showSelection(region, rects);
    }
}
