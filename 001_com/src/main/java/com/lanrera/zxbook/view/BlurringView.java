/*
 * Renders a blurred image of another view by drawing it into a bitmap one eighth its size and
 * stretching that bitmap over this view with bitmap filtering. setBlurredView stores the source
 * and asks for a redraw, and every onDraw repeats the capture.
 */
package com.lanrera.zxbook.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/** Draws a blurred copy of another view (sampled down eight times, then stretched back). */
public class BlurringView extends View {
    /**
     * Each side of the capture is divided by this, so a 400x240 source gives a 50x30 bitmap.
     */
    private static final int SCALE = 8;
    private View blurredView;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public BlurringView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBlurredView(View blurredView) {
        this.blurredView = blurredView;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A side under SCALE pixels would divide to 0, and Bitmap.createBitmap rejects a zero
        // width or height.
        if (blurredView == null || blurredView.getWidth() < SCALE || blurredView.getHeight() < SCALE) {
            return;
        }
        Bitmap small = Bitmap.createBitmap(blurredView.getWidth() / SCALE, blurredView.getHeight() / SCALE, Bitmap.Config.ARGB_8888);
        Canvas smallCanvas = new Canvas(small);
        // Shrinks the source's drawing to fit the small bitmap, so the whole view is captured and
        // not just its top-left eighth.
        smallCanvas.scale(1f / SCALE, 1f / SCALE);
        blurredView.draw(smallCanvas);
        canvas.drawBitmap(small, null, new Rect(0, 0, getWidth(), getHeight()), paint);
        small.recycle();
    }
}
