// Stand-in for the app's FBReader fork (org.geometerplus, served by no registry): the painting surface that text and covers are drawn with.
package org.geometerplus.zlibrary.core.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import org.geometerplus.zlibrary.core.image.ZLImageData;

public abstract class ZLPaintContext {
    public enum ScalingType { OriginalSize, IntegerCoefficient, FitMaximum }

    public enum ColorAdjustingMode { NONE, DARKEN_TO_BACKGROUND, LIGHTEN_TO_BACKGROUND }

    public static final class Size {
        public final int Width, Height;

        public Size(int w, int h) {
            Width = w;
            Height = h;
        }
    }

    public final void setFont(Typeface family, int size, boolean bold, boolean italic, boolean underline, boolean strikeThrough) {
        setFontInternal(family, size, bold, italic, underline, strikeThrough);
    }

    public final int getSpaceWidth() { return getSpaceWidthInternal(); }

    public final int getStringHeight() { return getStringHeightInternal(); }

    public final int getCharHeight(char c) { return getCharHeightInternal(c); }

    public final int getDescent() { return getDescentInternal(); }

    public abstract void clear(Context context, int bgResId);

    public abstract void clear(int color);

    public abstract void fillPolygon(int[] xPoints, int[] yPoints);

    public abstract void drawPolygonalLine(int[] xPoints, int[] yPoints);

    public abstract void drawOutline(int[] xPoints, int[] yPoints);

    protected abstract void setFontInternal(Typeface family, int size, boolean bold, boolean italic, boolean underline, boolean strikeThrough);

    public abstract void setTextColor(int color);

    public abstract void setLineColor(int color);

    public abstract void setLineWidth(int width);

    public abstract void setFillColor(int color);

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract int getStringWidth(char[] str, int offset, int length);

    protected abstract int getSpaceWidthInternal();

    protected abstract int getCharHeightInternal(char c);

    protected abstract int getStringHeightInternal();

    protected abstract int getDescentInternal();

    public abstract void drawString(int x, int y, char[] str, int offset, int length, Paint paint);

    public abstract void drawString(int x, int y, char[] str, int offset, int length);

    public abstract Size imageSize(ZLImageData image, Size maxSize, ScalingType scaling);

    public abstract void drawImage(int x, int y, ZLImageData image, Size maxSize, ScalingType scaling, ColorAdjustingMode adjustingMode);

    public abstract void drawBitmap(Bitmap bitmap, Rect srcRect, Rect dstRect, Paint paint);

    public abstract void drawDrawable(Drawable drawable);

    public abstract void drawLine(int x0, int y0, int x1, int y1);

    public abstract void drawLine(int x0, int y0, int x1, int y1, Paint paint);

    public abstract void fillRectangle(int x0, int y0, int x1, int y1);

    public abstract void fillCircle(int x, int y, int radius);
}
