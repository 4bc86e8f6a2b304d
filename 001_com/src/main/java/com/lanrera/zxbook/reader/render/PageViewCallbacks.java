/*
 * Contract a page view implements so that rendering and touch code can ask about the shown page:
 * its position, chapter, line count and page index; hit tests that map points to positions,
 * elements, regions and selection cursors; highlight and bookmark rectangles; and drawing the page
 * into a bitmap. Nullable results mark where there may be no position, chapter, region or hit,
 * while the NonNull region and cursor methods must return an object.
 */
package com.lanrera.zxbook.reader.render;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lanrera.zxbook.reader.model.Chapter;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.reader.model.SelectionCursor;
import com.lanrera.zxbook.reader.model.TextRegion;

import java.util.List;

public interface PageViewCallbacks {
    @Nullable
    ReadPosition getPosition();

    ReadPosition getPositionAt(int x, int y);

    @Nullable
    SelectionCursor hitTestElement(float x, float y);

    @NonNull
    TextRegion getRegionAt(int x, int y, boolean withoutPadding);


    @Nullable
    List<Rect> getHighlightRects(@NonNull TextRegion region);

    void setTheme(int orientation);

    void drawPage(Bitmap bitmap);

    void setPosition(ReadPosition position);

    @Nullable
    Chapter getChapter();

    @Nullable
    TextRegion getRegionAtPoint(float x, float y);

    @NonNull
    TextRegion getElementAt(int x, int y);

    void refresh();

    boolean isEmpty();

    void clearSelection();

    List<Rect> getBookmarkRects();

    @NonNull
    SelectionCursor getStartCursor();

    @NonNull
    SelectionCursor getEndCursor();

    int getLineCount();

    boolean isScrolling();

    int getPageIndex();

    // Plain names callers use: getPosition is the page's start, refresh drops what the page holds.
    default Chapter getCurrentChapter() {
        return getChapter();
    }

    default ReadPosition getCurrentPage() {
        return getPosition();
    }

    default void recycleBitmaps() {
        refresh();
    }

    /**
     * A null chapter gives false, because instanceof is false for null.
     */
    default boolean isShowingCover() {
        return getChapter() instanceof com.lanrera.zxbook.reader.model.text.CoverBook;
    }
}
