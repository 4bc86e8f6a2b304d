/*
 * Draws the chapter title as a single header line at the top-left of a reader page. The font,
 * colour and screen width come from ReadingConfig on each call, so theme or font changes show up
 * without rebuilding the painter. Margins widen for a notch on the side that faces it, and soft
 * hyphens are stripped before drawing.
 */
package com.lanrera.zxbook.reader.render;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.utils.NotchScreenUtil;
import com.lanrera.zxbook.utils.ResourceUtil;

import java.util.List;

/**
 * 头部绘制类
 */
public class HeaderPainter {
    /**
     * One Paint is reused for every header; its size is fixed in the constructor, while typeface
     * and colour are reset in drawHeader.
     */
    private Paint textPaint;

    public HeaderPainter() {
        textPaint = new Paint();
        textPaint.setUnderlineText(false);
        textPaint.setStrikeThruText(false);
        textPaint.setLinearText(false);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(ResourceUtil.getDimensionPixelSize(R.dimen.distance_12));
    }

    /**
     * In portrait the notch sits at the top, so only the top margin gets the notch adjustment.
     */
    private int getHeaderTopMargin() {
        if (ReadingConfig.getInstance().isReaderLandscape()) {
            return ResourceUtil.getDimensionPixelSize(R.dimen.distance_13);
        } else {
            return NotchScreenUtil.adjustForNotch(ResourceUtil.getDimensionPixelSize(R.dimen.distance_13));
        }
    }

    /**
     * In landscape the notch sits at a side, so only the side margin gets the notch adjustment.
     */
    private int getHeaderSideMargin() {
        if (ReadingConfig.getInstance().isReaderLandscape()) {
            return NotchScreenUtil.adjustForNotch(ResourceUtil.getDimensionPixelSize(R.dimen.distance_20));
        } else {
            return ResourceUtil.getDimensionPixelSize(R.dimen.distance_20);
        }
    }

    public void drawHeader(Canvas canvasInfo, String chapterTitle) {
        // 字体设置
        textPaint.setTypeface(ReadingConfig.getInstance().getFont().getTypeface());
        textPaint.setColor(ReadingConfig.getInstance().getThemeStyle().getHeaderTextColor());

        String header = chapterTitle;
        // The available width is the screen width minus both side margins, e.g. 1080 − 2 × 60 =
        // 960 px if the margin resolves to 60.
        List<String> lines = ReaderDrawHelper.splitText(header,
                ReadingConfig.getInstance().getScreenWidthPixels() - (getHeaderSideMargin() * 2), 1,
                textPaint);
        for (String line : lines) {
            // Every returned line is drawn at the same baseline: the text size plus the top
            // margin, e.g. 36 + 39 = 75 px.
            drawTextSkipHyphen(canvasInfo, getHeaderSideMargin(), (int) textPaint.getTextSize() + getHeaderTopMargin(),
                    line.toCharArray(), 0, line.length(), textPaint);
        }
    }

    // 绘制文本时去掉软连字符
    private void drawTextSkipHyphen(Canvas canvas, int x, int y, char[] text, int index, int count,
                                    Paint paint) {
        // The scan stops at the first soft hyphen (U+00AD). Text without one is drawn from the
        // original array with no copy.
        boolean hasHyphen = false;
        for (int i = index; i < index + count; i++) {
            if (text[i] == '\u00ad') {
                hasHyphen = true;
                break;
            }
        }
        if (!hasHyphen) {
            canvas.drawText(text, index, count, x, y, paint);
        } else {
            char[] data = new char[count];
            int j = 0;
            for (int i = index; i < index + count; i++) {
                if (text[i] != '\u00ad') {
                    data[j] = text[i];
                    j++;
                }
            }
            canvas.drawText(data, 0, j, x, y, paint);
        }
    }

}
