/*
 * Supplies page bitmaps by position, with sizing, cancellable pre-drawing, dirty marking and
 * reordering when pages turn.
 */
package com.lanrera.zxbook.reader.animation;

import android.graphics.Bitmap;

import com.lanrera.zxbook.reader.render.PagePosition;

public interface BitmapProvider {

    void setSize(int width, int height);

    void preDraw(PagePosition position);

    void cancelPreDraw();

    Bitmap getBitmap(PagePosition position);

    void markAllDirty();

    void turnPages(boolean forward);
}
