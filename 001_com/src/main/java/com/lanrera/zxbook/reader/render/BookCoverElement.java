/*
 * Draws a book's cover page: a tinted background frame, the cover image over a themed placeholder,
 * a centred title of up to two lines, an author line, and a bottom row of info labels split by
 * short vertical rules. The constructor reads the text and sizes once, from the cover entry and
 * dimension resources. On each call, draw recomputes the layout rectangles from the orientation
 * and the page size. It then paints the background, the image and the text in that order, so each
 * layer sits on top of the one before. The text pass refills the rectangle list that getRectList
 * returns, so those rectangles always match the latest draw.
 */
package com.lanrera.zxbook.reader.render;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.AppHelper;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.theme.DayTheme;
import com.lanrera.zxbook.reader.theme.ReaderTheme2;
import com.lanrera.zxbook.reader.image.CoverImageManager;
import com.lanrera.zxbook.utils.NotchScreenUtil;
import com.lanrera.zxbook.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.zlibrary.core.view.ZLPaintContext;
import org.geometerplus.zlibrary.text.model.ZLCoverEntry;
import org.geometerplus.zlibrary.text.view.ZLTextCoverElement;

public class BookCoverElement extends ZLTextCoverElement {
    private final String bookName;
    private final String authorLine;
    private Paint titlePaint;
    private Paint imagePaint;

    private int gap;
    private float titleSize;
    private float authorSize;
    private float infoSize;
    private int infoGap;
    private int strokeWidth;
    /**
     * Holds up to three labels in this order: category, status, word count. Empty labels are
     * skipped, and the list stays empty for a null entry.
     */
    private List<String> infoLines = new ArrayList<>();
    /**
     * Filled by drawText with one rectangle per non-empty title line plus one for the author line,
     * and cleared at the start of each text pass.
     */
    private List<android.graphics.Rect> rectList = new ArrayList<>();
    private android.graphics.Rect coverRect = new android.graphics.Rect();
    /**
     * Reused on every draw. drawCover insets it in place, so draw must set all four sides again
     * before each pass.
     */
    private android.graphics.Rect imageRect = new android.graphics.Rect();

    private Bitmap coverBitmap;
    /**
     * Decoded from the theme's cover background resource. coverResId records which resource it
     * came from, so drawCover decodes again only after the theme changes.
     */
    private Bitmap defaultCover;
    private int imageWidth;
    private int imageHeight;
    private int coverResId;


    /**
     * A null entry leaves the title and author empty and adds no info labels.
     */
    public BookCoverElement(ZLCoverEntry coverEntry) {
        if (coverEntry == null) {
            bookName = "";
            authorLine = "";
        } else {
            bookName = coverEntry.getBookName();
            String authorName = coverEntry.getAuthor();
            // The author line is the author name followed by a fixed suffix.
            authorLine = authorName + " / \u8457";
            String category = coverEntry.getCategory();
            if (!TextUtils.isEmpty(category)) {
                infoLines.add(category);
            }
            String status = coverEntry.getStatus();
            if (!TextUtils.isEmpty(status)) {
                infoLines.add(status);
            }
            String wordCount = coverEntry.getWordCount();
            if (!TextUtils.isEmpty(wordCount)) {
                infoLines.add(wordCount);
            }
        }

        titlePaint = new Paint();
        titlePaint.setUnderlineText(false);
        titlePaint.setStrikeThruText(false);
        titlePaint.setLinearText(false);
        titlePaint.setAntiAlias(true);


        imagePaint = new Paint();
        imagePaint.setUnderlineText(false);
        imagePaint.setStrikeThruText(false);
        imagePaint.setLinearText(false);
        imagePaint.setAntiAlias(true);

        gap = ResourceUtil.getDimensionPixelSize(R.dimen.distance_3);

        titleSize = ResourceUtil.getDimensionPixelSize(R.dimen.distance_32);
        authorSize = ResourceUtil.getDimensionPixelSize(R.dimen.distance_16);
        infoSize = ResourceUtil.getDimensionPixelSize(R.dimen.distance_14);
        infoGap = ResourceUtil.getDimensionPixelSize(R.dimen.distance_9);
        strokeWidth = ResourceUtil.getDimensionPixelSize(R.dimen.distance_1);

        // The cover bitmap is fetched only once, here. If it is null or later recycled, drawCover
        // draws nothing at all.
        coverBitmap = CoverImageManager.getInstance().getCover();
        int coverRes = ReadingConfig.getInstance().getThemeStyle().getCoverBackgroundRes();
        defaultCover = BitmapFactory.decodeResource(AppHelper.getContext().getResources(), coverRes);
        coverResId = coverRes;
        // The cover is scaled into a box of this fixed size, whatever the bitmap's own size.
        imageWidth = ResourceUtil.getDimensionPixelSize(R.dimen.distance_150);
        imageHeight = ResourceUtil.getDimensionPixelSize(R.dimen.distance_200);
    }

    @Override
    public void draw(ZLPaintContext context, int width, int height) {
        int authorLineSpacing;

        int additionalSpacing;
        if (ReadingConfig.getInstance().isReaderLandscape()) {
            authorLineSpacing = ResourceUtil.getDimensionPixelSize(R.dimen.distance_20);
            additionalSpacing = ResourceUtil.getDimensionPixelSize(R.dimen.distance_81);
            int marginRight = ResourceUtil.getDimensionPixelSize(R.dimen.distance_64);
            int contentWidth = ResourceUtil.getDimensionPixelSize(R.dimen.distance_256);

            // On a 2000-pixel-wide page with a right margin of 64 and a content width of 256, the
            // text block runs from 1680 to 1936.
            coverRect.left = width - marginRight - contentWidth;
            coverRect.right = coverRect.left + contentWidth;
            coverRect.top = ResourceUtil.getDimensionPixelSize(R.dimen.distance_86);

            imageRect.left = ResourceUtil.getDimensionPixelSize(R.dimen.distance_80);
            imageRect.top = ResourceUtil.getDimensionPixelSize(R.dimen.distance_80);
        } else {
            authorLineSpacing = ResourceUtil.getDimensionPixelSize(R.dimen.distance_12);
            additionalSpacing = ResourceUtil.getDimensionPixelSize(R.dimen.distance_48);
            coverRect.left = ResourceUtil.getDimensionPixelSize(R.dimen.distance_36);
            coverRect.right = width - ResourceUtil.getDimensionPixelSize(R.dimen.distance_36);
            coverRect.top = NotchScreenUtil.adjustForNotch(ResourceUtil.getDimensionPixelSize(R.dimen.distance_348));
            // A 1080-pixel-wide page and a 450-pixel-wide image give a left edge of 315.
            imageRect.left = (width - imageWidth) / 2;
            imageRect.top = NotchScreenUtil.adjustForNotch(ResourceUtil.getDimensionPixelSize(R.dimen.distance_62));
        }

        // The text block always reaches the page bottom, and drawText positions the info row
        // relative to that bottom.
        coverRect.bottom = height;
        imageRect.right = imageRect.left + imageWidth;
        imageRect.bottom = imageRect.top + imageHeight;

        drawBackground(context, width, height);
        drawCover(context, imageRect);
        drawText(context, coverRect, authorLineSpacing, additionalSpacing);
    }

    private void drawBackground(ZLPaintContext context, int width, int height) {
        Rect rect = new Rect(0, 0, width, height);
        int marginStroke = ResourceUtil.getDimensionPixelSize(R.dimen.distance_8);
        // The background is inset by the same margin on all four sides, leaving a frame of that
        // width at the page edges.
        rect.inset(marginStroke, marginStroke);
        ReaderTheme2 themeStyle = ReadingConfig.getInstance().getThemeStyle();
        Drawable background = themeStyle.getBackgroundDrawable();
        background.setBounds(rect);
        // The drawable is tinted black under the day theme and white under every other theme.
        background.setTint(themeStyle instanceof DayTheme ? Color.BLACK : Color.WHITE);
        context.drawDrawable(background);
    }

    private void drawCover(ZLPaintContext context, Rect imageRect) {
        if (coverBitmap == null || coverBitmap.isRecycled()) {
            return;
        }
        Logger2.debug("TextCoverElement", "drawImage: width = " + coverBitmap.getWidth() + ", height = " + coverBitmap.getHeight());
        int coverRes = ReadingConfig.getInstance().getThemeStyle().getCoverBackgroundRes();
        // The placeholder is decoded again only when the theme's cover resource id differs from
        // the cached one.
        if (coverResId != coverRes) {
            defaultCover = BitmapFactory.decodeResource(AppHelper.getContext().getResources(), coverRes);
            coverResId = coverRes;
        }
        // The placeholder fills the whole image box first. The cover is then drawn inset by the
        // padding, so the placeholder shows as a border around it.
        context.drawBitmap(defaultCover, null, imageRect, null);
        int padding = ResourceUtil.getDimensionPixelSize(R.dimen.distance_9);
        imageRect.inset(padding, padding);
        int filterColor = ReadingConfig.getInstance().getThemeStyle().getRecommendMaskColor();
        // SRC_ATOP applies the theme's mask colour only where the cover has pixels, so transparent
        // areas stay untinted.
        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(filterColor, PorterDuff.Mode.SRC_ATOP);
        imagePaint.setColorFilter(colorFilter);
        context.drawBitmap(coverBitmap, null, imageRect, imagePaint);
        // The filter is cleared so the shared image paint does not carry the tint into later use.
        imagePaint.setColorFilter(null);
    }

    @Override
    public List<Rect> getRectList() {
        return rectList;
    }

    /**
     * lineSpacing is the extra space between the title and the author line. bottomMargin is how
     * far the info row's descent sits above the block bottom.
     */
    private void drawText(ZLPaintContext context, Rect coverRect, int lineSpacing, int bottomMargin) {
        Typeface font = ReadingConfig.getInstance().getFont().getTypeface();
        Typeface boldFont = Typeface.create(font, Typeface.BOLD);
        titlePaint.setTypeface(boldFont);
        titlePaint.setColor(ReadingConfig.getInstance().getThemeStyle().getMenuIconColor());
        titlePaint.setTextSize(titleSize);
        // The title is wrapped to at most two lines that fit the text block's width.
        List<String> lines = ReaderDrawHelper.splitText(bookName, coverRect.width(), 2, titlePaint);
        int baseline = coverRect.top;
        Paint.FontMetricsInt fontMetrics = titlePaint.getFontMetricsInt();
        int fontAscent = (int) titlePaint.ascent();
        int fontDescent = (int) titlePaint.descent();
        rectList.clear();
        for (String line : lines) {
            // baseline here tracks the top of the next line. Ascent is negative, so subtracting it
            // gives the real baseline: a top of 348 with an ascent of -30 gives 378.
            int yStart = baseline - fontMetrics.ascent;
            int lineWidth = (int) titlePaint.measureText(line);
            // Each line is centred in the block. In a block from 36 to 1044, a 400-pixel line
            // starts at 36 + (1008 - 400) / 2 = 340.
            int startX = coverRect.left + (coverRect.width() - lineWidth) / 2;
            if (!TextUtils.isEmpty(line)) {
                Rect rect = new Rect();
                rect.left = startX;
                rect.right = rect.left + lineWidth;
                rect.top = yStart + fontAscent;
                rect.bottom = yStart + fontDescent;
                titlePaint.getTextBounds(line, 0, line.length(), rect);
                // The bounds are measured from an origin at the baseline's start; moved to where
                // the line is drawn.
                rect.offset(startX, yStart);
                rectList.add(rect);
            }
            context.drawString(startX, yStart, line.toCharArray(), 0, line.length(), titlePaint);
            // The next line's top is one full line height plus the gap below this one.
            baseline = baseline + (fontMetrics.descent - fontMetrics.ascent) + gap;
        }
        // The last gap added in the loop is taken back, and lineSpacing is used instead above the
        // author line.
        baseline = baseline - gap + lineSpacing;
        Typeface regularFont = Typeface.create(font, Typeface.NORMAL);
        titlePaint.setTypeface(regularFont);
        titlePaint.setTextSize(authorSize);
        titlePaint.setColor(ReadingConfig.getInstance().getThemeStyle().getOverlayColor());
        titlePaint.getFontMetricsInt(fontMetrics);
        // The same conversion from top to baseline as for the title lines, now using the author
        // text size.
        int textY = (int) (baseline - titlePaint.ascent());
        int textWidth = (int) titlePaint.measureText(authorLine);
        fontAscent = (int) titlePaint.ascent();
        fontDescent = (int) titlePaint.descent();
        int textX = coverRect.left + (coverRect.width() - textWidth) / 2;
        Rect rect = new Rect();
        rect.left = textX;
        rect.right = rect.left + textWidth;
        rect.top = textY + fontAscent;
        rect.bottom = textY + fontDescent;
        // The author rectangle comes from the measured width and the paint's ascent and descent,
        // not from glyph bounds.
        rectList.add(rect);
        context.drawString(textX, textY, authorLine.toCharArray(), 0, authorLine.length(), titlePaint);

        titlePaint.setTextSize(infoSize);
        titlePaint.setColor(ReadingConfig.getInstance().getThemeStyle().getSlideshowColor());
        titlePaint.setStrokeWidth(strokeWidth);

        // The total width is the sum of all label widths plus, between each pair, a gap, the rule
        // width and another gap. Labels of 100, 80 and 60 with a gap of 9 and a rule of 1 give 240
        // + 2 × 19 = 278.
        int infoCount = infoLines.size();
        int totalInfoWidth = 0;
        for (int i = 0; i < infoCount; i++) {
            String info = infoLines.get(i);
            totalInfoWidth += titlePaint.measureText(info);
            if (i != infoCount - 1) {
                totalInfoWidth += infoGap + strokeWidth + infoGap;
            }
        }
        int infoStartX = coverRect.left + (coverRect.width() - totalInfoWidth) / 2;
        // The baseline is placed so the descent ends bottomMargin above the bottom of the text
        // block.
        int infoY = (int) (coverRect.bottom - bottomMargin - titlePaint.descent());
        // Each separator rises from the baseline by the text size less the descent, roughly the
        // height of the glyphs above the baseline.
        int strokeSpacing = (int) (titlePaint.getTextSize() - titlePaint.descent());

        for (int i = 0; i < infoCount; i++) {
            String info = infoLines.get(i);
            context.drawString(infoStartX, infoY, info.toCharArray(), 0, info.length(), titlePaint);
            // The x position advances past the label and one gap. If another label follows, the
            // rule is drawn there and a second gap is added after it.
            infoStartX += titlePaint.measureText(info) + infoGap;
            if (i != infoCount - 1) {
                context.drawLine(infoStartX, infoY - strokeSpacing, infoStartX, infoY, titlePaint);
                infoStartX += infoGap;
            }
        }
    }

    /**
     * Lets the text view create this element from a cover entry.
     */
    public static class Factory extends ZLTextCoverElement.Factory {
        @Override
        public ZLTextCoverElement create(ZLCoverEntry coverEntry) {
            return new BookCoverElement(coverEntry);
        }
    }
}
