/*
 * Lays out a page of the text engine and paints it. layout walks a word cursor from the page's
 * start cursor, placing a cover over the whole page, a title as bold lines, or words in lines
 * between the margins. It stops when the next piece won't fit, and fills the page's element areas,
 * end cursor and bottom space. setPage lays out and keeps the page that draw paints.
 */
package com.lanrera.zxbook.reader.render;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.lanrera.zxbook.reader.config.ReadingConfig;

import org.geometerplus.zlibrary.text.view.ZLTextCoverElement;
import org.geometerplus.zlibrary.text.view.ZLTextElement;
import org.geometerplus.zlibrary.text.view.ZLTextElementArea;
import org.geometerplus.zlibrary.text.view.ZLTextPage;
import org.geometerplus.zlibrary.text.view.ZLTextTitleElement;
import org.geometerplus.zlibrary.text.view.ZLTextWord;
import org.geometerplus.zlibrary.text.view.ZLTextWordCursor;

import java.util.List;

/**
 * Lays a page out from its start cursor (words in lines between the reading margins, a title in
 * larger bold lines, a cover over the whole page), which fills the page's end cursor and element
 * areas, and paints the page it was given last.
 */
public class PageLayer {
    private ZLTextPage page;
    private final AndroidPaintContext context = new AndroidPaintContext();

    /**
     * Layout only, without changing the page that draw paints. Every public method locks the
     * layer, so layout and drawing never overlap.
     */
    public synchronized void preparePage(ZLTextPage page) {
        layout(page);
    }

    public synchronized void setPage(ZLTextPage page) {
        layout(page);
        this.page = page;
    }

    /**
     * A fresh paint from the current config: a title is bold at 1.3 times the text size, so a 40
     * px font gives 52 px titles.
     */
    private static Paint textPaint(boolean title) {
        ReadingConfig config = ReadingConfig.getInstance();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(Typeface.create(config.getFont().getTypeface(), title ? Typeface.BOLD : Typeface.NORMAL));
        paint.setTextSize(config.getFontSizeInPixels() * (title ? 1.3f : 1f));
        paint.setColor(config.getThemeStyle().getBaseTextColor());
        return paint;
    }

    private static void layout(ZLTextPage page) {
        page.TextElementMap.clear();
        // A null start cursor leaves the page empty, with its end cursor and bottom space as they
        // were.
        if (page.StartCursor.isNull()) {
            return;
        }
        ReadingConfig config = ReadingConfig.getInstance();
        int width = config.getScreenWidthPixels();
        int height = config.getScreenHeightPixels();
        int left = config.getMarginLeftPx();
        // With a width of 1080, left margin 48 and right padding 32, right is 1080 - 48 = 1032.
        int right = width - Math.max(left, config.getPaddingRight());
        int top = config.getMarginTopPx();
        int bottom = height - config.getMarginBottomPx();
        // Spacings are scaled by density and truncated: 8 at density 2.75 gives 22 px.
        int lineGap = (int) (config.getLineSpacing() * config.getDensity());
        int paragraphGap = (int) (config.getParagraphSpacing() * config.getDensity());
        Paint paint = textPaint(false);
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        int lineHeight = fm.descent - fm.ascent;
        int indent = (int) (2 * paint.getTextSize());
        // A word's area reaches up by the spacing that TextReadPage.getRectsForRange takes off its top.
        int above = (int) (config.getLineSpacing() * config.getParagraphSpacing());

        ZLTextWordCursor cursor = new ZLTextWordCursor();
        cursor.setCursor(page.StartCursor);
        int y = top;
        while (true) {
            if (cursor.isEndOfParagraph()) {
                // At a paragraph's end, move to the next paragraph and add the paragraph gap; the
                // loop ends when the text runs out.
                if (!cursor.nextParagraph()) {
                    break;
                }
                y += paragraphGap;
                continue;
            }
            int paragraph = cursor.getParagraphIndex();
            ZLTextElement element = cursor.getElement();
            if (element instanceof ZLTextCoverElement) {
                // A cover only starts a page; below other content it is left for the next page.
                // Setting y to bottom makes the bottom space 0.
                if (y > top) {
                    break;
                }
                page.TextElementMap.add(new ZLTextElementArea(paragraph, cursor.getElementIndex(), 0, width, 0, height, element));
                cursor.nextWord();
                y = bottom;
                break;
            }
            if (element instanceof ZLTextTitleElement) {
                Paint titlePaint = textPaint(true);
                Paint.FontMetricsInt tm = titlePaint.getFontMetricsInt();
                int titleLine = tm.descent - tm.ascent + lineGap;
                List<String> lines = ReaderDrawHelper.splitText(((ZLTextTitleElement) element).Text, right - left, 3, titlePaint);
                // Anything that begins a page is placed even if it overflows, so every page takes
                // at least one piece and the cursor always moves on.
                if (y > top && y + lines.size() * titleLine > bottom) {
                    break;
                }
                List<Rect> rects = ((ZLTextTitleElement) element).getRectList();
                rects.clear();
                for (String line : lines) {
                    // Each rect covers the text height only, without the gap; draw places the
                    // title lines by these rects.
                    rects.add(new Rect(left, y, left + (int) titlePaint.measureText(line), y + titleLine - lineGap));
                    y += titleLine;
                }
                page.TextElementMap.add(new ZLTextElementArea(paragraph, cursor.getElementIndex(), left, right, y - lines.size() * titleLine, y, element));
                cursor.nextWord();
                y += paragraphGap;
                continue;
            }
            if (y > top && y + lineHeight > bottom) {
                break;
            }
            // Only a paragraph's first line is indented, by two text sizes.
            int x = cursor.isStartOfParagraph() ? left + indent : left;
            int lineStart = x;
            while (!cursor.isEndOfParagraph()) {
                String text = ((ZLTextWord) cursor.getElement()).Text;
                int w = (int) Math.ceil(paint.measureText(text));
                // A space at the start of a line gets no width. A word passing right wraps unless
                // it is first on the line, so the loop always advances: at x 1000 with right 1032,
                // a 40 px word wraps.
                if (x == lineStart && " ".equals(text)) {
                    w = 0;
                } else if (x + w > right && x > lineStart) {
                    break;
                }
                page.TextElementMap.add(new ZLTextElementArea(cursor.getParagraphIndex(), cursor.getElementIndex(), x, x + w, y - above, y + lineHeight, cursor.getElement()));
                x += w;
                cursor.nextWord();
            }
            y += lineHeight + lineGap;
        }
        // The end cursor is where layout stopped; bottom space is the unused height, clamped to 0
        // when a piece overflowed.
        page.EndCursor.setCursor(cursor);
        page.BottomSpace = Math.max(0, bottom - y);
    }

    public synchronized void draw(Canvas canvas) {
        if (page == null) {
            return;
        }
        context.setCanvas(canvas);
        Paint paint = textPaint(false);
        Paint titlePaint = textPaint(true);
        int descent = paint.getFontMetricsInt().descent;
        for (ZLTextElementArea area : page.TextElementMap.areas()) {
            if (area.Element instanceof ZLTextWord) {
                // Baseline is YEnd minus descent; since YEnd is the line top plus descent -
                // ascent, that is the line top minus ascent.
                canvas.drawText(((ZLTextWord) area.Element).Text, area.XStart, area.YEnd - descent, paint);
            } else if (area.Element instanceof ZLTextTitleElement) {
                ZLTextTitleElement title = (ZLTextTitleElement) area.Element;
                // Re-split at the area width, right minus left as in layout, so the lines match
                // the stored rects; each baseline sits ascent below its rect's top.
                List<String> lines = ReaderDrawHelper.splitText(title.Text, area.XEnd - area.XStart, 3, titlePaint);
                for (int i = 0; i < lines.size() && i < title.getRectList().size(); i++) {
                    Rect r = title.getRectList().get(i);
                    canvas.drawText(lines.get(i), r.left, r.top - titlePaint.getFontMetricsInt().ascent, titlePaint);
                }
            } else if (area.Element instanceof ZLTextCoverElement) {
                ((ZLTextCoverElement) area.Element).draw(context, area.XEnd, area.YEnd);
            }
        }
    }
}
