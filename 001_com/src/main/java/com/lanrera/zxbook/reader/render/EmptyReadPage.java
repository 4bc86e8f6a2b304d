/*
 * Do-nothing page: setters, refresh and drawing ignore their input, lookups return null, zero or
 * false, and isEmpty reports true. Where the interface marks a result non-null, shared empty
 * objects are returned instead.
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

import java.util.ArrayList;
import java.util.List;

public class EmptyReadPage implements PageViewCallbacks {

    /**
     * One shared empty region is returned by both region lookups for any point.
     */
    private TextRegion emptySelection = new TextRegion();
    private List<Rect> emptyRects = new ArrayList<>();
    /**
     * These cursors are never set, and hitTestElement returns null without consulting them.
     */
    private SelectionCursor leftCursor = new SelectionCursor(false);
    private SelectionCursor rightCursor = new SelectionCursor(true);

    @Override
    public List<Rect> getBookmarkRects() {
        return emptyRects;
    }

    @Nullable
    @Override
    public SelectionCursor hitTestElement(float x, float y) {
        return null;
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

    @Override
    public void setTheme(int theme) {
    }

    @Override
    public boolean isEmpty() {
        return true;
    }

    @NonNull
    @Override
    public TextRegion getElementAt(int x, int y) {
        return emptySelection;
    }

    @NonNull
    @Override
    public TextRegion getRegionAt(int x, int y, boolean next) {
        return emptySelection;
    }

    @Nullable
    @Override
    public Chapter getChapter() {
        return null;
    }

    @Override
    public void clearSelection() {
    }

    @Override
    public ReadPosition getPosition() {
        return null;
    }

    @Override
    public void setPosition(ReadPosition position) {
    }

    @Override
    public void drawPage(Bitmap bitmap) {

    }

    /**
     * Returns null, whereas AbstractReadPage returns an empty list for an unknown region.
     */
    @Override
    public List<Rect> getHighlightRects(@NonNull TextRegion textRegion) {
        return null;
    }

    @Nullable
    @Override
    public TextRegion getRegionAtPoint(float x, float y) {
        return null;
    }

    /**
     * Always reports page zero.
     */
    @Override
    public int getPageIndex() {
        return 0;
    }

    @Override
    public void refresh() {

    }

    @Override
    public int getLineCount() {
        return 0;
    }

    @Override
    public ReadPosition getPositionAt(int x, int y) {
        return null;
    }

    @Override
    public boolean isScrolling() {
        return false;
    }
}
