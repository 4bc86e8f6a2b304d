package com.lanrera.zxbook.reader.animation;

import android.graphics.Canvas;
import android.graphics.PointF;

/**
 * A page-turn animation: draws the pages and follows the touches the ReaderView hands it.
 */
public interface ReaderAnimation {
    void draw(Canvas canvas);

    void computeScroll();

    void onDown(PointF point);

    void onMove(PointF from, PointF to);

    void onUp(PointF point);

    void onFling(PointF from, PointF to, float velocityX, float velocityY);

    void onDestroy();
}
