/*
 * Draws one page of a chapter into a bitmap and keeps the on-screen geometry of the selection,
 * note underlines and note-count labels so that later touch lookups can read it. setPosition fixes
 * the start position and chapter. drawPage then has the subclass paint the text, and adds the
 * header and footer, highlights, selection cursors, corner labels, a bookmark badge and
 * underlines; each pass refills the rect lists and maps that the hit-test methods read. Subclasses
 * supply text layout through the abstract hooks, above all getRectsForRange, which turns a
 * position range into line rectangles.
 */
package com.lanrera.zxbook.reader.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lanrera.android.log.Logger2;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.config.ReadingProgress;
import com.lanrera.zxbook.reader.bookmark.BookmarkManager;
import com.lanrera.zxbook.reader.model.BookModel2;
import com.lanrera.zxbook.reader.model.Chapter;
import com.lanrera.zxbook.reader.model.PageInfo;
import com.lanrera.zxbook.reader.model.ParagraphInfo;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.reader.model.SelectionCursor;
import com.lanrera.zxbook.reader.model.TextRegion;
import com.lanrera.zxbook.reader.note.BookNoteModel;
import com.lanrera.zxbook.utils.MemoryUtil;
import com.lanrera.zxbook.utils.PerfTracer;
import com.lanrera.zxbook.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public abstract class AbstractReadPage<C extends Chapter> implements PageViewCallbacks {

    private final String tag = "AbstractReadPage";
    private BookModel2 book;
    @Nullable
    private C chapter;
    private HeaderPainter titlePainter = new HeaderPainter();
    private PageFooterPainter headerFooterPainter = new PageFooterPainter();
    private ReadPosition startPosition;
    /**
     * Line rects of the last computed selection. computeSelection refills this list, and
     * paintCursors and getBookmarkRects read it.
     */
    private List<Rect> selectionRects = new ArrayList<>();
    /**
     * Hit areas of the selection handles. drawPage empties them on every draw, and they are set
     * again only when a handle is painted on this page.
     */
    private SelectionCursor leftCursor = new SelectionCursor(false);
    private SelectionCursor rightCursor = new SelectionCursor(true);
    /**
     * Holds whatever setTheme last stored; getLineCount returns it.
     */
    private int pageIndex;
    /**
     * Underline rects for each note region that touches the current page. paintUnderLine rebuilds
     * this map and getRegionAtPoint searches it.
     */
    private Map<TextRegion, List<Rect>> underLineRects = new HashMap<>();
    /**
     * Both maps use the same label Rect instances as keys, so getPositionAt can map a tapped label
     * back to the position recorded for it.
     */
    private Map<Rect, Integer> cornerMarks = new HashMap<>();
    private Map<Rect, ReadPosition> cornerMarkPositions = new HashMap<>();
    private PerfTracer tracer = new PerfTracer(tag, "paint");

    public AbstractReadPage(@NonNull BookModel2 bookModel2) {
        book = bookModel2;
    }

    /**
     * A null position, or one that does not name the page already shown, first resets state
     * through refresh. The chapter is then looked up by the position's chapter id, so an unknown
     * id leaves chapter null and the draw methods return early. The subclass hook is called in
     * every case, even for a null position.
     */
    @Override
    public final void setPosition(ReadPosition position) {
        Logger2.debug(tag, "setStartPosition: " + position);
        if (position == null || !isPositionInChapter(position)) {
            refresh();
            Logger2.debug(tag, "reset on set start position");
        }

        startPosition = position;
        chapter = startPosition == null ? null : (C) book.getChapterById(startPosition.chapterId);
        onStartPositionChanged(position, chapter);
    }

    /**
     * Integer.MAX_VALUE as a paragraph index stands for the chapter's last page, so when either
     * side uses it the other side is checked with isLastPage. Otherwise the positions must be
     * equal. Having no current position, a different chapter id or a missing chapter gives false.
     */
    private boolean isPositionInChapter(@NonNull ReadPosition position) {
        if (startPosition == null) {
            return false;
        }

        if (startPosition.chapterId != position.chapterId) {
            return false;
        }

        Chapter chapter = book.getChapterById(startPosition.chapterId);
        if (chapter == null) { //如果当前章节不存在
            return false;
        }

        if (position.paragraphIndex == Integer.MAX_VALUE) { //设置到章节的最后一页
            return chapter.isLastPage(startPosition);
        } else if (startPosition.paragraphIndex == Integer.MAX_VALUE) { //当前在章节的最后一页
            return chapter.isLastPage(position);
        }

        return startPosition.equals(position);
    }

    @Override
    @Nullable
    public final ReadPosition getPosition() {
        return startPosition;
    }

    @Override
    @Nullable
    public final C getChapter() {
        return chapter;
    }

    /**
     * Dropping the position and chapter makes the draw methods return early until setPosition is
     * called again. The underline and corner-mark maps stay as they are until the next draw.
     */
    @Override
    public final void refresh() {
        startPosition = null;
        chapter = null;
        selectionRects.clear();
        onReset();
    }

    /**
     * Rebuilds the subclass layout for the current page. A last-page marker is first replaced by
     * the real start of the chapter's final page; if that start can't be found, nothing is
     * prepared.
     */
    @Override
    public final void clearSelection() {
        if (startPosition == null) {
            Logger2.debug(tag, "paint: mStartPosition == null");
            return;
        }

        if (chapter == null) {
            Logger2.debug(tag, "paint: chapter == null");
            return;
        }

        if (startPosition.paragraphIndex == Integer.MAX_VALUE) {
            ReadPosition pos = chapter.getPosition(chapter.getPages().size() - 1);
            if (pos == null) {
                Logger2.debug(tag, "paint: startPosition == null");
                return;
            }

            startPosition = pos;
        }

        prepareChapter(chapter, startPosition);
    }

    /**
     * Layers are painted in order (text, header and footer, highlights, cursors, labels, badge,
     * underlines), so each overlay sits on top of the text. A last-page marker is resolved to the
     * real start of that page and stored. A drawing error is reported with book and chapter
     * details and then rethrown.
     */
    @Override
    public final void drawPage(Bitmap bitmap) {
        if (startPosition == null) {
            Logger2.debug(tag, "paint: mStartPosition == null");
            return;
        }

        if (chapter == null) {
            Logger2.debug(tag, "paint: chapter == null");
            return;
        }

        if (startPosition.isChapterLastPage()) {
            ReadPosition pos = chapter.getPosition(chapter.getPages().size() - 1);
            if (pos == null) {
                Logger2.debug(tag, "paint: startPosition == null");
                return;
            }

            startPosition = pos;
        }

        long time = SystemClock.elapsedRealtime();
        tracer.start();

        try {
            drawContent(bitmap, chapter, startPosition);
        } catch (Exception e) {
            reportDrawError(e);
            throw e;
        }

        tracer.mark("content");

        Canvas canvas = new Canvas(bitmap);
        if (hasContent(chapter, startPosition)) {
            // The first page of a chapter shows the book name in the header; other pages show the
            // chapter title.
            String bookName = chapter.isFirstPage(startPosition) ? book.getBookName() : chapter.getTitle();
            titlePainter.drawHeader(canvas, bookName);

            // CHAPTER_PAGE mode shows a 1-based page number: the third of 12 pages draws 3 and 12.
            // Other modes pass zeros and the book's progress text instead. The flag is true when
            // the book is not in the bookshelf.
            if (ReadingConfig.getInstance().getReadingProgress() == ReadingProgress.CHAPTER_PAGE) {
                int index = chapter.getPageIndex(startPosition) + 1;
                int count = chapter.getPages().size();
                headerFooterPainter.drawFooter(canvas, index, count, !book.isInBookshelf(), "");
            } else {
                String title = book.getProgress(startPosition);
                headerFooterPainter.drawFooter(canvas, 0, 0, !book.isInBookshelf(), title);
            }
        }

        tracer.mark("footer & header");

        // The start region is highlighted without cursors. computeSelection overwrites
        // selectionRects, so the end region computed next is what the cursors and getBookmarkRects
        // see.
        TextRegion growStartRegion = book.getStartRegion();
        if (growStartRegion != null) {
            computeSelection(bitmap, growStartRegion);
        }

        tracer.mark("highLight");

        TextRegion growEndRegion = book.getEndRegion();
        // Cursors are emptied on every draw, so hitTestElement matches only cursors painted on
        // this page.
        leftCursor.setEmpty();
        rightCursor.setEmpty();
        if (growEndRegion != null) {
            computeSelection(bitmap, growEndRegion);
            paintCursors(canvas, growEndRegion);
        }

        tracer.mark("selection");

        paintCornerMark(canvas);

        tracer.mark("note");

        // The bookmark badge is skipped while bookmarks are loading, during auto reading and with
        // the up-down animation.
        if (book != null && book.hasBookmark(startPosition) && !BookmarkManager.getInstance().getLoading() && !ReadingConfig.getInstance().isAutoReading() && !ReadingConfig.getInstance().isUpDownAnimation()) {
            paintNote(bitmap);
        }

        tracer.mark("bookmark");

        paintUnderLine(bitmap);

        tracer.mark("underLine");

        tracer.finish();
        long reduce = SystemClock.elapsedRealtime() - time;
        // A draw that takes longer than 1000 ms logs the memory state.
        if (reduce > 1000) {
            MemoryUtil.logMemory("draw_slow", true);
        }
    }

    /**
     * A missing book or chapter falls back to zero ids and empty strings, so the report is still
     * sent.
     */
    private void reportDrawError(Exception e) {
        long chapterId = 0;
        String chapterTitle = "";

        long bookId = 0;
        String bookPath = "";
        String bookName = "";

        if (book != null) {
            bookId = book.getBookId();
            bookPath = book.getPath();
            bookName = book.getBookName();
        }

        if (chapter != null) {
            chapterId = chapter.getChapterId();
            chapterTitle = chapter.getTitle();
        }

        StatsUtils.reportPaintError(bookId, bookPath, bookName, chapterId, chapterTitle, e);
    }

    /**
     * For every note that starts in this chapter, collects the rects of the part lying on the
     * current page, then draws them all. Note ends and page bounds are first normalised with
     * getPageStart before they are compared, and notes wholly before or after the page are
     * skipped.
     */
    private void paintUnderLine(Bitmap bitmap) {
        List<PageInfo> pageInfoList = chapter.getPages();
        if (pageInfoList.isEmpty()) {
            Logger2.debug(tag, "paintUnderLine: pageInfoList is empty");
            return;
        }

        int pageIndex = chapter.getPageIndex(startPosition);
        if (pageIndex < 0 || pageIndex >= pageInfoList.size()) {
            Logger2.debug(tag, "paintUnderLine: pageIndex error!");
            return;
        }
        PageInfo pageInfo = pageInfoList.get(pageIndex);
        ReadPosition startPosition = pageInfo.getStartPosition();
        ReadPosition endPosition = pageInfo.getEndPosition();

        List<BookNoteModel> notes = book.getNotes();
        underLineRects.clear();

        ReadPosition pageStart = chapter.getPageStart(startPosition);
        ReadPosition pageEnd = chapter.getPageStart(endPosition);

        for (BookNoteModel note : notes) {
            if (note.startChapterId != chapter.getChapterId()) {
                continue;
            }

            ReadPosition start = new ReadPosition();
            start.chapterId = note.startChapterId;
            start.paragraphIndex = note.startParagraphIndex;
            start.elementIndex = note.startElementIndex;
            start.charIndex = note.startCharIndex;

            ReadPosition startPos = chapter.getPageStart(start);

            ReadPosition end = new ReadPosition();
            end.chapterId = note.endChapterId;
            end.paragraphIndex = note.endParagraphIndex;
            end.elementIndex = note.endElementIndex;
            end.charIndex = note.endCharIndex;

            ReadPosition endPos = chapter.getPageStart(end);

            if (startPos.compareTo(pageEnd) > 0 || endPos.compareTo(pageStart) < 0) {
                continue;
            }

            // clip the drawn range to the page; the region keeps the whole note
            ReadPosition rangeStart = startPos;
            if (startPos.compareTo(pageStart) <= 0) {
                rangeStart = pageStart;
            }

            ReadPosition rangeEnd = endPos;
            if (endPos.compareTo(pageEnd) >= 0) {
                rangeEnd = pageEnd;
            }

            List<Rect> rects = getRectsForRange(chapter, rangeStart, rangeEnd);

            TextRegion textRegion = new TextRegion();
            textRegion.setStartPosition(startPos);
            textRegion.setEndPosition(endPos);
            float lineSpacing = ReadingConfig.getInstance().getLineSpacing();
            float density = ReadingConfig.getInstance().getDensity();

            // Raises each rect's top by line spacing times density. For example, spacing 4 at
            // density 2.5 moves the top up 10 px; the compound assignment truncates the result to
            // int.
            for (Rect rect : rects) {
                rect.top -= lineSpacing * density;
            }

            underLineRects.put(textRegion, rects);
        }

        // Rect equality compares coordinates, so a rect shared by overlapping notes is drawn once.
        HashSet<Rect> set = new HashSet<>();
        for (List<Rect> value : underLineRects.values()) {
            set.addAll(value);
        }

        ReaderDrawHelper readerDrawHelper = ReaderDrawHelper.getInstance();
        readerDrawHelper.drawUnderlines(set, bitmap);
    }

    /**
     * Counts the chapter's positions per page-start key. Then, for each paragraph on this page
     * whose end maps to a counted key, it places a square label showing that count at the right
     * end of the paragraph's last line.
     */
    private void paintCornerMark(Canvas canvas) {
        int pageIndex = chapter.getPageIndex(startPosition);
        List<PageInfo> pageInfoList = chapter.getPages();
        if (pageInfoList.isEmpty() || pageIndex == -1) {
            Logger2.debug(tag, "paintCornerMark: unknown page!");
            return;
        }
        PageInfo pageInfo = pageInfoList.get(pageIndex);
        List<ReadPosition> positions = chapter.getPositions();
        Map<String, Integer> hotSpotMap = new HashMap<>();
        for (ReadPosition readPosition : positions) {
            String key = positionKey(chapter.getPageStart(readPosition));
            Integer notes = hotSpotMap.get(key);
            if (notes == null) {
                notes = 1;
            } else {
                notes++;
            }
            hotSpotMap.put(key, notes);
        }

        cornerMarks.clear();
        cornerMarkPositions.clear();
        List<ParagraphInfo> paragraphInfos = pageInfo.getParagraphs();

        // Labels shrink for small font indexes: index 0 gives 1 - 0.33 = 0.67 and index 2 gives
        // 0.89. Index 3 and above keep full size.
        final float labelAdjust;
        int fontSizeIndex = ReadingConfig.getInstance().getFontSizeIndex();
        if (fontSizeIndex < 3) {
            labelAdjust = 1 - 0.11F * (3 - fontSizeIndex);
        } else {
            labelAdjust = 1f;
        }
        // 24 units scaled by density and rounded. At density 3 and index 1, 3 * 24 * 0.78 + 0.5 =
        // 56.66, which truncates to 56 px.
        int labelSize = (int) (ReadingConfig.getInstance().getDensity() * 24 * labelAdjust + 0.5f);
        for (ParagraphInfo paragraphInfo : paragraphInfos) {
            ReadPosition enp = paragraphInfo.getEndPosition();
            ReadPosition enpStart = chapter.getPageStart(enp);
            String key = positionKey(enpStart);
            if (hotSpotMap.containsKey(key)) {
                Integer notes = hotSpotMap.get(key);
                List<Rect> rects1 = getRectsForRange(chapter, paragraphInfo.getStartPosition(), enp);
                if (rects1.size() == 0) { // no text lines in this range
                    continue;
                }
                // The last line's rect is reused in place. Its bottom-right corner becomes the
                // label's bottom-left corner, and the same rect becomes the key in both maps.
                Rect rect = rects1.get(rects1.size() - 1);

                int left = rect.right;
                int top = rect.bottom;
                rect.set(left, top - labelSize, left + labelSize, top);
                cornerMarks.put(rect, notes);
                cornerMarkPositions.put(rect, enpStart);
            }
        }
        ReaderDrawHelper.getInstance().drawLabels(cornerMarks, canvas, labelAdjust);
    }

    /**
     * Positions that normalise to the same page start get the same string, so they are counted
     * together.
     */
    private String positionKey(ReadPosition readPosition) {
        ReadPosition start = chapter.getPageStart(readPosition);
        return start.chapterId + "_" + start.paragraphIndex + "_"
                + start.elementIndex + "_" + start.charIndex;
    }

    /**
     * Draws a handle only at a region end that lies on this page. With no selection rects nothing
     * is drawn, so both cursors stay empty.
     */
    private void paintCursors(Canvas canvas, TextRegion textRegion) {
        if (selectionRects.isEmpty()) {
            return;
        }

        ReadPosition regionStart = textRegion.getStartPosition();
        ReadPosition regionEnd = textRegion.getEndPosition();
        PageInfo pageInfo = book.getPageAt(startPosition);
        if (pageInfo == null) {
            return;
        }
        ReadPosition pageStart = pageInfo.getStartPosition();
        ReadPosition pageEnd = pageInfo.getEndPosition();
        if (pageStart == null || pageEnd == null) {
            return;
        }

        if (pageInfo.containsPosition(regionStart)) {
            paintLeftCursor(canvas);
        }

        if (pageInfo.containsPosition(regionEnd)) {
            paintRightCursor(canvas);
        }
    }

    /**
     * The left handle is centred on the first rect's left edge, with its bottom on that rect's
     * bottom. Its bounds become the left cursor's hit area.
     */
    private void paintLeftCursor(Canvas canvas) {
        Rect firstRect = selectionRects.get(0);
        Drawable cursor = ResourceUtil.getDrawable(R.drawable.ic_cursor_left);
        int intrinsicWidth = cursor.getIntrinsicWidth();
        int intrinsicHeight = cursor.getIntrinsicHeight();
        canvas.save();
        int left = firstRect.left - intrinsicWidth / 2;
        int top = firstRect.bottom - intrinsicHeight;
        int right = intrinsicWidth + left;
        int bottom = intrinsicHeight + top;
        cursor.setBounds(left, top, right, bottom);
        cursor.draw(canvas);
        canvas.restore();
        leftCursor.set(left, top, right, bottom);
    }

    /**
     * The right handle is centred on the last rect's right edge and hangs down from that rect's
     * top.
     */
    private void paintRightCursor(Canvas canvas) {
        Rect lastRect = selectionRects.get(selectionRects.size() - 1);
        Drawable cursor = ResourceUtil.getDrawable(R.drawable.ic_cursor_right);
        int intrinsicWidth = cursor.getIntrinsicWidth();
        int intrinsicHeight = cursor.getIntrinsicHeight();
        canvas.save();
        int left = lastRect.right - intrinsicWidth / 2;
        int top = lastRect.top;
        int right = intrinsicWidth + left;
        int bottom = intrinsicHeight + top;
        cursor.setBounds(left, top, right, bottom);
        cursor.draw(canvas);
        canvas.restore();
        rightCursor.set(left, top, right, bottom);
    }

    /**
     * The badge sits at the top right, spanning from 40 to 8 dimension units in from the right
     * edge and 32 units tall.
     */
    private void paintNote(Bitmap bitmap) {
        Rect rect = new Rect();
        rect.top = 0;
        rect.left = (int) (bitmap.getWidth() - ResourceUtil.getDimension(R.dimen.distance_40));
        rect.right = (int) (bitmap.getWidth() - ResourceUtil.getDimension(R.dimen.distance_8));
        rect.bottom = (int) ResourceUtil.getDimension(R.dimen.distance_32);

        ReaderDrawHelper.getInstance().drawDrawableInRect(rect, bitmap);
    }

    /**
     * Finds the part of textRegion on the current page, stores its line rects in selectionRects
     * and draws them as highlights. Regions that lie wholly in other chapters draw nothing.
     */
    private void computeSelection(Bitmap bitmap, @NonNull TextRegion textRegion) {
        selectionRects.clear();

        ReadPosition start = textRegion.getStartPosition();
        ReadPosition end = textRegion.getEndPosition();
        if (start == null || end == null) {
            return;
        }

        ReadPosition tempStart = start;
        ReadPosition tempEnd = end;

        int startChapterIndex = book.getChapterIndex(start.chapterId);
        int endChapterIndex = book.getChapterIndex(end.chapterId);

        // Chapter order is compared first, and position order only within one chapter. After the
        // swap, start holds the later end and end the earlier one.
        if ((startChapterIndex < endChapterIndex) || (startChapterIndex == endChapterIndex && start.compareTo(end) <= 0)) {
            start = tempEnd;
            end = tempStart;
        }

        int currentIndex = book.getChapterIndex(chapter.getChapterId());
        if ((currentIndex < startChapterIndex && currentIndex < endChapterIndex) ||
                (currentIndex > startChapterIndex && currentIndex > endChapterIndex)) {
            return;
        }

        int pageIndex = chapter.getPageIndex(startPosition);
        if (pageIndex == -1) {
            return;
        }

        List<PageInfo> pageInfoList = chapter.getPages();
        PageInfo pageInfo = pageInfoList.get(pageIndex);
        ReadPosition pageStart = pageInfo.getStartPosition();
        ReadPosition pageEnd = pageInfo.getEndPosition();

        if (pageStart == null || pageEnd == null) {
            return;
        }

        // The page range is narrowed by the region ends in their own chapters. When both ends lie
        // inside this page, the range becomes exactly those two ends, so only the selected text is
        // lit.
        if (startChapterIndex == currentIndex && end.compareTo(pageStart) > 0) {
            pageStart = end;
        }

        if (endChapterIndex == currentIndex && start.compareTo(pageEnd) < 0) {
            pageEnd = start;
        }

        List<Rect> rectList = getRectsForRange(chapter, pageStart, pageEnd);
        selectionRects.addAll(rectList);

        ReaderDrawHelper.getInstance().drawHighlights(selectionRects, bitmap);
    }

    /**
     * Returns the live list, so its contents change on the next draw.
     */
    @NonNull
    @Override
    public List<Rect> getBookmarkRects() {
        return selectionRects;
    }

    @NonNull
    @Override
    public SelectionCursor getStartCursor() {
        return leftCursor;
    }

    @NonNull
    @Override
    public SelectionCursor getEndCursor() {
        return rightCursor;
    }

    /**
     * When the two hit areas overlap, the left cursor wins.
     */
    @Nullable
    @Override
    public final SelectionCursor hitTestElement(float x, float y) {
        if (leftCursor.contains(x, y)) {
            return leftCursor;
        }

        if (rightCursor.contains(x, y)) {
            return rightCursor;
        }

        return null;
    }

    /**
     * Coordinates are truncated to int. When rects of several notes overlap, HashMap iteration
     * order decides which region is returned.
     */
    @Nullable
    @Override
    public TextRegion getRegionAtPoint(float x, float y) {
        for (Map.Entry<TextRegion, List<Rect>> textRegionListEntry : underLineRects.entrySet()) {

            TextRegion key = textRegionListEntry.getKey();

            List<Rect> value = textRegionListEntry.getValue();

            for (Rect rect : value) {
                if (rect.contains((int) x, (int) y)) {
                    return key;
                }
            }
        }

        return null;
    }

    /**
     * An unknown region gives a new empty list instead of null.
     */
    @NonNull
    @Override
    public List<Rect> getHighlightRects(@NonNull TextRegion region) {
        List<Rect> rects = underLineRects.get(region);
        if (rects == null) {
            rects = new ArrayList<>();
        }

        return rects;
    }

    /**
     * Returns the integer last given to setTheme, or zero before any call.
     */
    @Override
    public int getLineCount() {
        return pageIndex;
    }

    @Override
    public void setTheme(int theme) {
        pageIndex = theme;
    }

    /**
     * Maps a tap on a corner label to the normalised paragraph-end position recorded for it by the
     * last paintCornerMark.
     */
    @Nullable
    @Override
    public ReadPosition getPositionAt(int x, int y) {
        for (Rect rect : cornerMarkPositions.keySet()) {
            if (rect.contains(x, y)) {
                return cornerMarkPositions.get(rect);
            }
        }
        return null;
    }

    /**
     * True when the position is the chapter's last page, either as the Integer.MAX_VALUE marker or
     * as the exact start of its final page.
     */
    @Override
    public boolean isScrolling() {
        if (startPosition == null) {
            return false;
        }
        if (startPosition.paragraphIndex == Integer.MAX_VALUE) {
            return true;
        } else {
            if (chapter == null) {
                return false;
            }
            ReadPosition position = chapter.getPosition(chapter.getPages().size() - 1);
            return startPosition.equals(position);
        }
    }

    /**
     * Paints the page text before any overlay; the returned boolean is ignored here.
     */
    protected abstract boolean drawContent(Bitmap bitmap, @NonNull C chapter, @NonNull ReadPosition startPosition);

    /**
     * Decides whether the header and footer are drawn.
     */
    protected abstract boolean hasContent(@NonNull C chapter, @NonNull ReadPosition startPosition);

    /**
     * Called by clearSelection to rebuild the layout for the page.
     */
    protected abstract void prepareChapter(@NonNull C chapter, @NonNull ReadPosition startPosition);

    protected abstract void onReset();

    protected abstract void onStartPositionChanged(ReadPosition startPos, @Nullable C chapter);

    /**
     * Callers modify the returned rects in place and treat the first and last items as the range's
     * first and last lines.
     */
    @NonNull
    protected abstract List<Rect> getRectsForRange(@NonNull C chapter, @NonNull ReadPosition start, @NonNull ReadPosition endPos);
}
