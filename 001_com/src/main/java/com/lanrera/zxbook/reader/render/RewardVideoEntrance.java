/*
 * Draws a tappable bar near the bottom of a page: a rounded rectangle, filled and outlined,
 * holding a left icon, a line of text and a right arrow icon, all coloured by the current reading
 * theme. draw lays out the bar from the canvas size and stores the result in bounds. hitTest
 * therefore tests against the most recent layout, and finds nothing before the first draw. The
 * icons are loaded again only when the theme's resource ids change. getHeight works out a height
 * from the padding, the icon height and the bottom offset.
 */
package com.lanrera.zxbook.reader.render;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.utils.ResourceUtil;

public class RewardVideoEntrance {
    private Paint textPaint = new Paint();
    private Paint bgPaint = new Paint();
    private Paint strokePaint = new Paint();
    private Rect bounds = new Rect();
    private Rect textBounds = new Rect();
    private String text;
    private int paddingStart;
    private int paddingEnd;
    private int paddingTopBottom;
    private int cornerRadius;

    private Drawable leftIcon;
    private Drawable rightIcon;
    /**
     * The ids the current icons were loaded from. draw compares them with the theme's ids to
     * detect a theme switch.
     */
    private int leftIconId;
    private int rightIconId;

    public RewardVideoEntrance() {
        textPaint.setTextSize(ResourceUtil.getDimensionPixelSize(R.dimen.distance_16));
        textPaint.setAntiAlias(true);
        strokePaint.setColor(ResourceUtil.getColor(R.color.color_black_5));
        strokePaint.setStrokeWidth(ResourceUtil.getDimensionPixelSize(R.dimen.distance_1));
        strokePaint.setStyle(Paint.Style.STROKE);
        paddingStart = ResourceUtil.getDimensionPixelSize(R.dimen.distance_4);
        paddingEnd = ResourceUtil.getDimensionPixelSize(R.dimen.distance_4);
        paddingTopBottom = ResourceUtil.getDimensionPixelSize(R.dimen.distance_4);
        cornerRadius = ResourceUtil.getDimensionPixelSize(R.dimen.distance_4);
        // The text defaults to a string resource, and setText can replace it before the next draw.
        text = ResourceUtil.getString(R.string.reward_video_entrance_text);
        leftIconId = ReadingConfig.getInstance().getThemeStyle().getPreVideoIconRes();
        rightIconId = ReadingConfig.getInstance().getThemeStyle().getPreVideoArrowRes();
        leftIcon = ResourceUtil.getDrawable(leftIconId);
        rightIcon = ResourceUtil.getDrawable(rightIconId);
    }

    public void setText(String text) {
        this.text = text;
    }

    public void draw(Canvas canvas) {
        // The text colour, the icons and the fill colour are all read from the theme on every
        // draw, so a theme change shows up on the next frame.
        textPaint.setColor(ReadingConfig.getInstance().getThemeStyle().getHeaderColor());
        int leftIconResId = ReadingConfig.getInstance().getThemeStyle().getPreVideoIconRes();
        if (leftIconResId != leftIconId) {
            leftIconId = leftIconResId;
            leftIcon = ResourceUtil.getDrawable(leftIconId);
        }
        int rightIconResId = ReadingConfig.getInstance().getThemeStyle().getPreVideoArrowRes();
        if (rightIconResId != rightIconId) {
            rightIconId = rightIconResId;
            rightIcon = ResourceUtil.getDrawable(rightIconId);
        }
        int iconWidth = leftIcon.getIntrinsicWidth();
        int iconHeight = leftIcon.getIntrinsicHeight();
        int rightIconWidth = rightIcon.getIntrinsicWidth();
        int rightIconHeight = rightIcon.getIntrinsicHeight();
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        // The width adds the paddings, both icon widths and the measured text width.
        int tipWidth = paddingStart + iconWidth + textBounds.width() + paddingEnd + rightIconWidth + paddingTopBottom;
        // The height comes from the left icon only. The right icon is centred vertically within it
        // further down.
        int tipHeight = paddingTopBottom + iconHeight + paddingTopBottom;

        int marginBottom = getBottomOffset();
        bounds.left = (canvas.getWidth() - tipWidth) / 2;
        // The bar's bottom edge sits the bottom offset above the canvas bottom. A 2000-pixel
        // canvas, an offset of 45 and a bar height of 40 give a top of 1915 and a bottom of 1955.
        bounds.top = canvas.getHeight() - (marginBottom + tipHeight);
        bounds.right = bounds.left + tipWidth;
        bounds.bottom = bounds.top + tipHeight;

        canvas.save();

        bgPaint.setColor(ReadingConfig.getInstance().getThemeStyle().getCoverMaskColor());
        canvas.drawRoundRect(bounds.left, bounds.top, bounds.right, bounds.bottom, cornerRadius, cornerRadius, bgPaint);
        // The same rectangle is painted twice: first filled, then outlined with the one-pixel
        // stroke paint.
        canvas.drawRoundRect(bounds.left, bounds.top, bounds.right, bounds.bottom, cornerRadius, cornerRadius, strokePaint);

        leftIcon.setBounds(bounds.left + paddingStart, bounds.top + paddingTopBottom, bounds.left + paddingStart + iconWidth, bounds.top + paddingTopBottom + iconHeight);
        leftIcon.draw(canvas);


        int textX = bounds.left + paddingTopBottom + iconWidth + paddingStart;
        // textBounds is measured relative to the baseline, so its centerY is negative for text
        // above it. Subtracting it centres the glyphs: a bar centre of 1935 and glyph bounds from
        // -14 to 2 give a baseline of 1941.
        int textY = bounds.centerY() - textBounds.centerY();
        canvas.drawText(text, textX, textY, textPaint);


        // The arrow is right-aligned inside the end padding and centred vertically by splitting
        // the spare height equally above and below.
        rightIcon.setBounds(bounds.right - paddingEnd - rightIconWidth, bounds.top + (tipHeight - rightIconHeight) / 2,
                bounds.right - paddingEnd, bounds.bottom - (tipHeight - rightIconHeight) / 2);
        rightIcon.draw(canvas);
        canvas.restore();

    }

    /**
     * Uses the bounds from the last draw. Before any draw the rectangle is empty, so every point
     * misses.
     */
    public boolean hitTest(int x, int y) {
        return bounds.contains(x, y);
    }

    public int getHeight() {
        int marginBottom = getBottomOffset();
        // The bar height plus twice the bottom offset, less the reader's configured bottom margin
        // in pixels.
        return paddingTopBottom + leftIcon.getIntrinsicHeight() + paddingTopBottom + marginBottom + marginBottom - ReadingConfig.getInstance().getMarginBottomPx();
    }

    private int getBottomOffset() {
        // The bottom offset differs between landscape and portrait.
        return ReadingConfig.getInstance().isReaderLandscape() ? ResourceUtil.getDimensionPixelSize(R.dimen.distance_48) : ResourceUtil.getDimensionPixelSize(R.dimen.distance_45);
    }
}
