/*
 * Wraps a native EPUB engine behind the AbstractReadPage hooks, so the shared reader can render,
 * highlight and hit-test EPUB chapters. Every hook casts its Chapter to FileChapter and forwards
 * to a protected method, so subclasses can override the FileChapter versions. Each engine call
 * goes through toEpubPageIndex, which turns a ReadPosition plus the chapter's file path into an
 * EPageIndex. DangdangEngine then draws the page into a bitmap, returns selection rectangles, or
 * resolves a touch point to character indices. Several hooks are empty or return fixed values.
 */
package com.lanrera.zxbook.reader.render;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dangdang.reader.dread.jni.BaseJniWarp;
import com.lanrera.android.log.Logger2;
import com.lanrera.lib.dangdang.DangdangEngine;
import com.lanrera.zxbook.reader.model.BookModel2;
import com.lanrera.zxbook.reader.model.Chapter;
import com.lanrera.zxbook.reader.model.PageInfo;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.reader.model.TextRegion;
import com.lanrera.zxbook.reader.model.chapter.ClickResult;
import com.lanrera.zxbook.reader.model.chapter.FileChapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 封装Epub实现
 */
public class EpubReadPage extends AbstractReadPage {

    /**
     * Passing a Chapter that is not a FileChapter throws ClassCastException here and in the other
     * cast-forwarding hooks.
     */
    @NonNull
    @Override
    protected List<Rect> getRectsForRange(@NonNull Chapter chapter, @NonNull ReadPosition startPosition,
                                           @NonNull ReadPosition endPosition) {
        return getHighlightRects((FileChapter) chapter, startPosition, endPosition);
    }

    @Override
    protected void onStartPositionChanged(ReadPosition newPosition, @Nullable Chapter selection) {
        // The selection may be null, and casting null to FileChapter still yields null, so the
        // null reaches onPositionChanged.
        onPositionChanged(newPosition, ((FileChapter) selection));
    }

    @Override
    protected void prepareChapter(@NonNull Chapter chapter, @NonNull ReadPosition position) {
        onPositionSelected((FileChapter) chapter, position);
    }

    @Override
    protected boolean drawContent(Bitmap bitmap, @NonNull Chapter chapter, @NonNull ReadPosition position) {
        return paintPage(bitmap, (FileChapter) chapter, position);
    }

    @Override
    protected boolean hasContent(@NonNull Chapter chapter, @NonNull ReadPosition position) {
        // Content is reported as present whenever canHighlight says so; the base canHighlight
        // returns true for every position.
        return canHighlight((FileChapter) chapter, position);
    }

    public EpubReadPage(@NonNull BookModel2 bookModel) {
        super(bookModel);
    }

    /**
     * Rectangles are asked for the page holding getPosition(), not the page of startPosition. That
     * page is located by index in chapter.getPages() and its start position is converted. Only the
     * charIndex values of the two positions reach the engine, and a null answer yields an empty
     * list.
     */
    @NonNull
    protected List<Rect> getHighlightRects(@NonNull FileChapter chapter, @NonNull ReadPosition startPosition,
                                           @NonNull ReadPosition endPosition) {
        List<Rect> rectList = new ArrayList<>();

        int pageIndex = chapter.getPageIndex(getPosition());
        BaseJniWarp.EPageIndex ePageIndex = toEpubPageIndex(((PageInfo) chapter.getPages().get(pageIndex)).getStartPosition(), chapter);

        int startIndex = startPosition.charIndex;
        int endIndex = endPosition.charIndex;
        BaseJniWarp.ERect[] eRects = DangdangEngine.getSelectionRects(ePageIndex, startIndex, endIndex);
        Logger2.debug("EpubReadPage", "initHighLightRect: startPosition = " + startPosition+", endPosition = "+endPosition+", startIndex = " + startIndex + ", endIndex = " + endIndex + ", eRects = " + Arrays.toString(eRects));
        if (eRects == null) {
            return rectList;
        }

        // Each native float rectangle is truncated to ints and grown 6 px above and below. For
        // example, top 100.7 and bottom 140.2 become 94 and 146, so highlights cover the line's
        // full height.
        for (BaseJniWarp.ERect rect : eRects) {
            Rect l = new Rect();
            l.left = (int) rect.left;
            l.top = (int) rect.top - 6;
            l.right = (int) rect.right;
            l.bottom = (int) rect.bottom + 6;
            rectList.add(l);
        }

        return rectList;
    }

    /**
     * Draws the page at the given position straight into the caller's bitmap. It returns false
     * without drawing when the chapter has no file path, and true only when the engine returns 0.
     */
    protected boolean paintPage(Bitmap bitmap, @NonNull FileChapter chapter, @NonNull ReadPosition position) {
        Logger2.info("EpubReadPage", "paint: ");
        BaseJniWarp.EPageIndex ePageIndexFillContent = toEpubPageIndex(position, chapter);
        if (ePageIndexFillContent.filePath == null) {
            Logger2.error("EpubReadPage", "paint: dangdang: " + "not support epub now!");
            return false;
        }

        int res = DangdangEngine.drawPage(ePageIndexFillContent, bitmap);
        Logger2.info("EpubReadPage", "paint: draw result: " + res + " index: " + ePageIndexFillContent);
        return res == 0;
    }

    /**
     * Resolves a touch point to a text region on the current page. An empty region comes back when
     * no position or chapter is set, or when the click result is anything but Text.
     */
    @NonNull
    @Override
    public TextRegion getElementAt(int x, int y) {
        TextRegion region = new TextRegion();
        ReadPosition position = getPosition();
        FileChapter selection = (FileChapter) getChapter();
        if (position == null || selection == null) {
            return region;
        }
        BaseJniWarp.EPoint point = new BaseJniWarp.EPoint();
        point.x = x;
        point.y = y;
        BaseJniWarp.EPageIndex ePageIndex = toEpubPageIndex(position, selection);
        ClickResult clickResult = ClickResult.parse(DangdangEngine.getInstance().clickEvent(ePageIndex, point));
        if (clickResult.getType() != ClickResult.ClickResultType.Text) {
            return region;
        }
        // Using the same point as both ends selects the single element under the finger. Index 0
        // of the result becomes the start char index and index 1 the end char index.
        int[] indexArray = DangdangEngine.getInstance().getSelectedStartAndEndIndex(ePageIndex, point, point);

        ReadPosition startPosition = new ReadPosition();
        startPosition.chapterId = selection.getChapterId();
        //计算所在段落
        startPosition.paragraphIndex = position.paragraphIndex;
        startPosition.elementIndex = 0;
        startPosition.charIndex = indexArray[0];
        region.setStartPosition(startPosition);

        ReadPosition endPosition = new ReadPosition();
        endPosition.chapterId = selection.getChapterId();
        //计算所在段落
        endPosition.paragraphIndex = position.paragraphIndex;
        endPosition.elementIndex = 0;
        endPosition.charIndex = indexArray[1];
        region.setEndPosition(endPosition);
        return region;
    }

    @NonNull
    @Override
    public TextRegion getRegionAt(int x, int y, boolean trim) {
        // The trim flag is ignored; a region is always the single element under the point.
        return getElementAt(x, y);
    }

    @Override
    public boolean isEmpty() {
        // Always false, so callers never treat an EPUB page as blank.
        return false;
    }

    @Override
    protected void onReset() {

    }

    protected void onPositionChanged(ReadPosition newPosition, @Nullable FileChapter selection) {

    }

    protected boolean canHighlight(@NonNull FileChapter chapter, @NonNull ReadPosition position) {
        return true;
    }

    protected void onPositionSelected(@NonNull FileChapter chapter, @NonNull ReadPosition position) {
    }

    @Override
    public int getPageIndex() {
        // Always 0, whatever the current position.
        return 0;
    }

    /**
     * The chapter's file path names the resource. The position's paragraphIndex is reused as the
     * page index within the chapter, and its charIndex as the start byte. A new EPageIndex is
     * built on every call.
     */
    private BaseJniWarp.EPageIndex toEpubPageIndex(ReadPosition position, FileChapter chapter) {
        BaseJniWarp.EPageIndex epubIndex = new BaseJniWarp.EPageIndex();
        epubIndex.filePath = chapter.getFilePath();
        epubIndex.pageIndexInChapter = position.paragraphIndex;
        epubIndex.startByte = position.charIndex;
        return epubIndex;
    }
}
