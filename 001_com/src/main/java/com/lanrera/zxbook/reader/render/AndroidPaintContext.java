/*
 * Adapts the ZLPaintContext drawing calls to an Android Canvas, using four Paint objects for text,
 * lines, fills and embossed outlines. setCanvas must be called before any drawing: each draw and
 * clear method returns without effect while the canvas is null. The measuring methods use only
 * textPaint, so they work without a canvas. Font, colour and width setters change the shared
 * paints, so they affect every later draw call until changed again. Screen size is read from
 * ReadingConfig rather than from the canvas, and soft hyphens are removed both when measuring and
 * when drawing, so measured widths match drawn text.
 */
package com.lanrera.zxbook.reader.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.EmbossMaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.lanrera.zxbook.reader.config.ReadingConfig;

import org.geometerplus.zlibrary.core.image.ZLImageData;
import org.geometerplus.zlibrary.core.view.ZLPaintContext;
import org.geometerplus.zlibrary.ui.android.image.ZLAndroidImageData;

/**
 * 页面绘制时使用的画笔类。
 */
public final class AndroidPaintContext extends ZLPaintContext {

    /**
     * Drawing target set by setCanvas; while it is null every drawing method is a no-op.
     */
    private Canvas canvas;

    private final Paint textPaint = new Paint();
    private final Paint linePaint = new Paint();
    private final Paint fillPaint = new Paint();
    private final Paint outlinePaint = new Paint();
    /**
     * Decoded bitmap for backgroundResId; it is reused while clear(Context, int) keeps receiving
     * the same resource id.
     */
    private Bitmap background;
    private int backgroundResId = 0;

    /**
     * textPaint is anti-aliased, without the kerning flag, dithering or subpixel positioning;
     * linePaint only strokes; outlinePaint draws a 4 px embossed stroke with corners rounded at
     * radius 5.
     */
    public AndroidPaintContext() {
        textPaint.setLinearText(false);
        textPaint.setAntiAlias(true);
        textPaint.setFlags(textPaint.getFlags() & ~Paint.DEV_KERN_TEXT_FLAG);
        textPaint.setDither(false);
        textPaint.setSubpixelText(false);

        linePaint.setStyle(Paint.Style.STROKE);
        fillPaint.setAntiAlias(true);

        outlinePaint.setAntiAlias(true);
        outlinePaint.setDither(true);
        outlinePaint.setStrokeWidth(4);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setPathEffect(new CornerPathEffect(5));
        // EmbossMaskFilter arguments are light direction (1,1,1), ambient 0.4, specular 6 and blur
        // radius 3.5.
        outlinePaint.setMaskFilter(new EmbossMaskFilter(new float[] { 1, 1, 1 }, 0.4f, 6, 3.5f));
    }

    public void setCanvas(Canvas newCanvas) {
        canvas = newCanvas;
    }

    @Override
    public void clear(Context context, int bgResId) {
        if (canvas == null) {
            return;
        }
        if (backgroundResId != bgResId) {
            backgroundResId = bgResId;
            background = BitmapFactory.decodeResource(context.getResources(), backgroundResId);
        }
        // The whole bitmap is stretched over a rectangle from (0,0) to the configured screen width
        // and height.
        Rect rect = new Rect();
        rect.right = ReadingConfig.getInstance().getScreenWidthPixels();
        rect.bottom = ReadingConfig.getInstance().getScreenHeightPixels();
        canvas.drawBitmap(background, null, rect, fillPaint);
    }

    @Override
    public void clear(int color) {
        if (canvas == null) {
            return;
        }
        // This colour stays on fillPaint, so later fill calls use it until setFillColor changes
        // it.
        fillPaint.setColor(color);
        canvas.drawRect(0, 0, ReadingConfig.getInstance().getScreenWidthPixels(), ReadingConfig.getInstance().getScreenHeightPixels(), fillPaint);
    }

    @Override
    public void fillPolygon(int[] xPoints, int[] yPoints) {
        if (canvas == null) return;

        Path path = new Path();
        int last = xPoints.length - 1;
        path.moveTo(xPoints[last], yPoints[last]);
        for (int i = 0; i <= last; ++i) {
            path.lineTo(xPoints[i], yPoints[i]);
        }
        canvas.drawPath(path, fillPaint);
    }

    @Override
    public void drawPolygonalLine(int[] xPoints, int[] yPoints) {
        if (canvas == null) return;

        Path path = new Path();
        int last = xPoints.length - 1;
        path.moveTo(xPoints[last], yPoints[last]);
        for (int i = 0; i <= last; ++i) {
            path.lineTo(xPoints[i], yPoints[i]);
        }
        canvas.drawPath(path, linePaint);
    }

    @Override
    public void drawOutline(int[] xPoints, int[] yPoints) {
        if (canvas == null) return;

        final int last = xPoints.length - 1;

        final int x0 = (xPoints[0] + xPoints[last]) / 2;
        final int y0 = (yPoints[0] + yPoints[last]) / 2;

        int x1;
        int y1;
        int x2;
        int y2;
        if (xPoints[0] != xPoints[last]) {
            y1 = y2 = y0;
            if (xPoints[0] > xPoints[last]) {
                x1 = x0 - 5;
                x2 = x0 + 5;
            } else {
                x1 = x0 + 5;
                x2 = x0 - 5;
            }
        } else {
            x1 = x2 = x0;
            if (yPoints[0] > yPoints[last]) {
                y1 = y0 - 5;
                y2 = y0 + 5;
            } else {
                y1 = y0 + 5;
                y2 = y0 - 5;
            }
        }

        Path path = new Path();
        path.moveTo(x1, y1);
        for (int i = 0; i <= last; ++i) {
            path.lineTo(xPoints[i], yPoints[i]);
        }
        path.lineTo(x2, y2);
        canvas.drawPath(path, outlinePaint);
    }


    @Override
    protected void setFontInternal(Typeface family, int size, boolean bold, boolean italic, boolean underline, boolean strikeThrough) {

        int style = bold ? Typeface.BOLD : Typeface.NORMAL;
        if (italic) {
            style += Typeface.ITALIC;
        }
        textPaint.setTypeface(Typeface.create(family, style));
        textPaint.setTextSize(size);
        textPaint.setUnderlineText(underline);
        textPaint.setStrikeThruText(strikeThrough);
    }


    @Override
    public void setTextColor(int color) {
        textPaint.setColor(color);
    }


    @Override
    public void setLineColor(int color) {
        linePaint.setColor(color);
        outlinePaint.setColor(color);
    }

    @Override
    public void setLineWidth(int width) {
        linePaint.setStrokeWidth(width);
    }


    @Override
    public void setFillColor(int color) {
        fillPaint.setColor(color);
    }


    @Override
    public int getWidth() {
        return ReadingConfig.getInstance().getScreenWidthPixels();
    }


    @Override
    public int getHeight() {
        return ReadingConfig.getInstance().getScreenHeightPixels();
    }

    @Override
    public int getStringWidth(char[] str, int offset, int length) {
        int width;
        boolean softhyphen = false;
        for (int i = offset; i < offset + length; ++i) {
            if (str[i] == (char)0xad) {
                softhyphen = true;
                break;
            }
        }
        if (!softhyphen) {
            width = (int) (textPaint.measureText(new String(str, offset, length)) + 0.5f);
        } else {
            final char[] copy = new char[length];
            int len = 0;
            for (int i = offset; i < offset + length; ++i) {
                char ch = str[i];
                if (ch != (char)0xad) {
                    copy[len++] = ch;
                }
            }
            width = (int) (textPaint.measureText(copy, 0, len) + 0.5f);
        }
        return width;
    }

    @Override
    protected int getSpaceWidthInternal() {
        return (int) (textPaint.measureText(" ", 0, 1) + 0.5f);
    }

    @Override
    protected int getCharHeightInternal(char c) {
        Rect r = new Rect();
        char[] str = new char[]{c};
        textPaint.getTextBounds(str, 0, 1, r);
        return r.bottom - r.top;
    }

    @Override
    protected int getStringHeightInternal() {
        return (int) (textPaint.getTextSize() + 0.5f);
    }

    @Override
    protected int getDescentInternal() {
        return (int) (textPaint.descent() + 0.5f);
    }

    @Override
    public void drawString(int x, int y, char[] str, int offset, int length, Paint paint) {

        if (canvas == null) {
            return;
        }
        // removing SOFT HYPHENS
        boolean softhyphen = false;
        for (int i = offset; i < offset + length; ++i) {
            if (str[i] == (char) 0xad) {
                softhyphen = true;
                break;
            }
        }
        if (!softhyphen) {
            canvas.drawText(str, offset, length, x, y, paint);
        } else {
            final char[] copy = new char[length];
            int len = 0;
            for (int i = offset; i < offset + length; ++i) {
                char ch = str[i];
                if (ch != (char) 0xad) {
                    copy[len++] = ch;
                }
            }
            canvas.drawText(copy, 0, len, x, y, paint);
        }
    }

    @Override
    public void drawString(int x, int y, char[] str, int offset, int length) {
        // Uses textPaint, so the last setFontInternal and setTextColor values apply.
        drawString(x, y, str, offset, length, textPaint);
    }

    @Override
    public Size imageSize(ZLImageData image, Size maxSize, ScalingType scaling) {
        final ZLAndroidImageData data = ((ZLAndroidImageData) image);
        final Bitmap bitmap = data.getBitmap(maxSize, scaling);
        return bitmap != null && !bitmap.isRecycled()
                ? new Size(bitmap.getWidth(), bitmap.getHeight())
                : null;
    }

    @Override
    public void drawImage(int x, int y, ZLImageData image, Size maxSize, ScalingType scaling, ColorAdjustingMode adjustingMode) {
        if (canvas == null) return;

        final ZLAndroidImageData data = ((ZLAndroidImageData) image);

        final Bitmap bitmap = data.getBitmap(maxSize, scaling);
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }

        switch (adjustingMode) {
            case LIGHTEN_TO_BACKGROUND:
                fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
                break;
            case DARKEN_TO_BACKGROUND:
                fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
                break;
        }
        canvas.drawBitmap(bitmap, x, y - bitmap.getHeight(), fillPaint);
        // fillPaint is shared with clear and the fill methods, so the blend mode is removed before
        // they use it again.
        fillPaint.setXfermode(null);
    }

    @Override
    public void drawBitmap(Bitmap bitmap, Rect srcRect, Rect dstRect, Paint paint) {
        if (canvas == null) return;
        canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
    }

    @Override
    public void drawDrawable(Drawable drawable) {
        if (canvas == null) return;
        drawable.draw(canvas);
    }

    @Override
    public void drawLine(int x0, int y0, int x1, int y1) {
        if (canvas == null) return;

        final Canvas cnvs = canvas;
        final Paint pnt = linePaint;
        pnt.setAntiAlias(false);
        cnvs.drawLine(x0, y0, x1, y1, pnt);
        cnvs.drawPoint(x0, y0, pnt);
        cnvs.drawPoint(x1, y1, pnt);
        pnt.setAntiAlias(true);
    }

    @Override
    public void drawLine(int x0, int y0, int x1, int y1, Paint paint) {
        if (canvas == null) return;

        canvas.drawLine(x0, y0, x1, y1, paint);
    }

    @Override
    public void fillRectangle(int x0, int y0, int x1, int y1) {
        if (canvas == null) return;

        if (x1 < x0) {
            final int swap = x0;
            x0 = x1;
            x1 = swap;
        }
        if (y1 < y0) {
            final int swap = y0;
            y0 = y1;
            y1 = swap;
        }
        canvas.drawRect(x0, y0, x1 + 1, y1 + 1, fillPaint);
    }

    @Override
    public void fillCircle(int x, int y, int radius) {
        if (canvas == null) return;

        canvas.drawCircle(x, y, radius, fillPaint);
    }
}
