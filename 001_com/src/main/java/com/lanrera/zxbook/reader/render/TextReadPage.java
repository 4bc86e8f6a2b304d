/*
 * Connects a paginated text chapter to the reader's page drawing. It keeps a paragraph cursor from
 * the chapter model and one reusable layout page. It places that page's start cursor at a read
 * position, and on the chapter's last page also its end cursor, then hands the page to a shared
 * draw helper. prepareChapter and drawContent run the same positioning steps: the first sets the
 * page as the overlay page, the second sets it as the content page and draws it onto a bitmap. The
 * page's element map then serves lookups: getElementAt and getRegionAt turn a tapped region into a
 * start and end position, and getRectsForRange collects rectangles for a range.
 */
package com.lanrera.zxbook.reader.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lanrera.android.log.Logger2;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.model.BookModel2;
import com.lanrera.zxbook.reader.model.PageInfo;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.reader.model.TextRegion;
import com.lanrera.zxbook.reader.model.text.CoverBook;
import com.lanrera.zxbook.reader.model.text.TextModelProvider;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.zlibrary.text.view.ZLTextCoverElement;
import org.geometerplus.zlibrary.text.view.ZLTextElementArea;
import org.geometerplus.zlibrary.text.view.ZLTextImageRegionSoul;
import org.geometerplus.zlibrary.text.view.ZLTextPage;
import org.geometerplus.zlibrary.text.view.ZLTextParagraphCursor;
import org.geometerplus.zlibrary.text.view.ZLTextRegion;
import org.geometerplus.zlibrary.text.view.ZLTextTitleElement;

public class TextReadPage extends AbstractReadPage<TextModelProvider> {
    /**
     * Null after reset or when the chapter model is null. Both layout methods then do nothing.
     */
    private ZLTextParagraphCursor cursor;
    /**
     * One page object is reused for every layout and is reset before each one.
     */
    private ZLTextPage page = new ZLTextPage();

    public TextReadPage(@NonNull BookModel2 bookModel) {
        super(bookModel);
    }

    @Override
    protected void onStartPositionChanged(ReadPosition startPosition, @Nullable TextModelProvider textModel) {
        cursor = textModel == null ? null : textModel.getParagraphCursor();
    }

    @Override
    protected void onReset() {
        cursor = null;
        page.reset();
    }

    @Override
    @NonNull
    protected List<Rect> getRectsForRange(@NonNull TextModelProvider textModel, @NonNull ReadPosition start, @NonNull ReadPosition end) {
        List<Rect> rectList = new ArrayList<>();
        List<ZLTextElementArea> areas = page.TextElementMap.areas();
        // The product of line spacing and paragraph spacing, cut to an int, moves the top of each
        // plain-text rectangle down. For example, 15.6 becomes 15.
        int offset = (int) (ReadingConfig.getInstance().getLineSpacing() * ReadingConfig.getInstance().getParagraphSpacing());
        for (ZLTextElementArea area : areas) {
            // Both ends of the range are inclusive.
            if (area.compareTo(start) >= 0 && area.compareTo(end) <= 0) {
                // Cover and title elements supply the rectangles they recorded while drawing, not
                // their element areas.
                if (area.Element instanceof ZLTextCoverElement) {
                    ZLTextCoverElement coverElement = (ZLTextCoverElement) area.Element;
                    rectList.addAll(coverElement.getRectList());
                } else if (area.Element instanceof ZLTextTitleElement) {
                    ZLTextTitleElement titleElement = (ZLTextTitleElement) area.Element;
                    rectList.addAll(titleElement.getRectList());
                } else {
                    Rect rect = new Rect();
                    rect.left = area.XStart;
                    rect.top = area.YStart + offset;
                    rect.right = area.XEnd;
                    rect.bottom = area.YEnd;
                    rectList.add(rect);
                }
            }
        }
        return rectList;
    }

    @Override
    public void prepareChapter(@NonNull TextModelProvider textModel, @NonNull ReadPosition position) {
        // Without a cursor, nothing is laid out and the overlay page is left as it was.
        if (cursor == null) {
            Logger2.debug("TextReadPage", "paint: mCursor == null");
            return;
        }
        page.reset();
        page.StartCursor.setCursor(cursor);
        page.EndCursor.setCursor(cursor);
        int index = textModel.getPageIndex(position);
        int count = textModel.getPages().size();
        // The start cursor goes to the paragraph first, then to the element and character within
        // it.
        page.StartCursor.moveToParagraph(position.paragraphIndex);
        page.StartCursor.moveTo(position.elementIndex, position.charIndex);
        page.PaintState = 2;
        // Only the chapter's last page gets an end cursor at that page's stored end position and a
        // different paint state. When the page list is empty, count - 1 is -1, and the index >= 0
        // test keeps an index of -1 from matching.
        if (index == count - 1 && index >= 0) {
            ReadPosition nextPosition = textModel.getPages().get(count - 1).getEndPosition();
            page.EndCursor.moveToParagraph(nextPosition.paragraphIndex);
            page.EndCursor.moveTo(nextPosition.elementIndex, nextPosition.charIndex);
            page.PaintState = 6;
        }
        ReaderDrawHelper.getInstance().setOverlayPage(page);
    }

    @Override
    protected boolean hasContent(@NonNull TextModelProvider textModel, @NonNull ReadPosition position) {
        // A cover book has no text content to draw.
        return !(textModel instanceof CoverBook);
    }

    @Override
    protected boolean drawContent(Bitmap bitmap, @NonNull TextModelProvider textModel, @NonNull ReadPosition position) {
        if (cursor == null) {
            Logger2.debug("TextReadPage", "paint: mCursor == null");
            return false;
        }
        Canvas canvas = new Canvas(bitmap);
        // The page is reset and its cursors attached again, as in prepareChapter, before it is
        // positioned.
        page.reset();
        page.StartCursor.setCursor(cursor);
        page.EndCursor.setCursor(cursor);
        int index = textModel.getPageIndex(position);
        page.StartCursor.moveToParagraph(position.paragraphIndex);
        page.StartCursor.moveTo(position.elementIndex, position.charIndex);
        page.PaintState = 2;
        List<PageInfo> pages = textModel.getPages();
        int count = pages.size();
        if (index == count - 1 && index >= 0) {
            ReadPosition nextPosition = pages.get(count - 1).getEndPosition();
            page.EndCursor.moveToParagraph(nextPosition.paragraphIndex);
            page.EndCursor.moveTo(nextPosition.elementIndex, nextPosition.charIndex);
            page.PaintState = 6;
        }
        ReaderDrawHelper.getInstance().setContentPage(page);
        // The helper draws the page just laid out onto this bitmap's canvas.
        ReaderDrawHelper.getInstance().drawOn(canvas);
        Logger2.debug("TextReadPage", "onPaint: bottomSpaceHeight = " + page.getBottomSpaceHeight());
        return true;
    }

    @Override
    @NonNull
    public TextRegion getElementAt(int x, int y) {
        return createRange(x, y, false, false);
    }

    @Override
    @NonNull
    public TextRegion getRegionAt(int x, int y, boolean filter) {
        return createRange(x, y, true, filter);
    }

    private TextRegion createRange(int x, int y, boolean filter, boolean filter2) {
        // Every early return yields this empty region, which has no positions set: no region
        // found, an image region, or no current chapter.
        TextRegion textRegion = new TextRegion();
        ZLTextRegion textRegion2;
        if (filter) {
            // The filter flag picks the findRegion overload, and only that overload receives
            // filter2.
            textRegion2 = page.TextElementMap.findRegion(x, y, 20, ZLTextRegion.AnyRegionFilter, filter2);
        } else {
            textRegion2 = page.TextElementMap.findRegion(x, y, 20, ZLTextRegion.AnyRegionFilter);
        }
        if (textRegion2 == null) {
            return textRegion;
        }
        ZLTextRegion.Soul soul = textRegion2.getSoul();
        // Image regions are reported as empty, so only text regions produce positions.
        if (soul instanceof ZLTextImageRegionSoul) {
            return textRegion;
        }
        TextModelProvider textModel = getChapter();
        if (textModel == null) {
            return textRegion;
        }
        ReadPosition startPosition = new ReadPosition();
        startPosition.chapterId = textModel.getChapterId();
        startPosition.paragraphIndex = soul.ParagraphIndex;
        startPosition.elementIndex = soul.StartElementIndex;
        // Both character indices are 0, so the range runs from the start element to the end
        // element within one paragraph.
        startPosition.charIndex = 0;
        textRegion.setStartPosition(startPosition);
        ReadPosition endPosition = new ReadPosition();
        endPosition.chapterId = textModel.getChapterId();
        endPosition.paragraphIndex = soul.ParagraphIndex;
        endPosition.elementIndex = soul.EndElementIndex;
        endPosition.charIndex = 0;
        textRegion.setEndPosition(endPosition);
        return textRegion;
    }

    /**
     * Returns true when no paragraph cursor is available.
     */
    @Override
    public boolean isEmpty() {
        return cursor == null;
    }

    /** The free height under the page's last line (the chapter-end reward entrance needs room). */
    @Override
    public int getPageIndex() {
        return page.getBottomSpaceHeight();
    }
}
