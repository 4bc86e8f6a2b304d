/*
 * Paints a vertical two-color gradient clipped to the inside of a large circle, which gives it a
 * curved lower edge. The shader and clip path are built lazily in onDraw() from the view size at
 * that moment. setColors() drops the shader and invalidates, so the next draw rebuilds both with
 * the new colors.
 */
package com.lanrera.zxbook.book.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class LinearGradientView extends View {

    public static final int DEFAULT_START_COLOR = Color.parseColor("#D5D5D5");
    public static final int DEFAULT_END_COLOR = Color.parseColor("#CCCCCC");

    private int startColor = DEFAULT_START_COLOR;
    private int endColor = DEFAULT_END_COLOR;

    private int viewWidth;
    private int viewHeight;

    private Paint paint;
    private LinearGradient gradient;

    private Path clipPath;

    public LinearGradientView(Context context) {
        super(context);
        initPaint(context);
    }

    public LinearGradientView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    private void initPaint(Context context) {
        paint = new Paint();
        clipPath = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        viewWidth = getWidth();
        viewHeight = getHeight();

        if (gradient == null) {
            // The gradient runs from top center (start color) to bottom center (end color); CLAMP
            // holds the end colors beyond that range.
            gradient = new LinearGradient(viewWidth / 2, 0, viewWidth / 2, viewHeight,
                    new int[]{startColor, endColor}, null, Shader.TileMode.CLAMP);
            paint.setShader(gradient);
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setFilterBitmap(true);

            clipPath.reset();
            // The circle's lowest point is -1.5h + 2.5h = h, the bottom edge at the center. With h
            // = 100 and w = 300, its edge at each side is at y = -150 + sqrt(250² - 150²) = 50, so
            // the lower corners below that are cut.
            clipPath.addCircle(viewWidth / 2, -1.5f * viewHeight, 2.5f * viewHeight, Path.Direction.CW);
        }

        canvas.clipPath(clipPath);
        canvas.drawPaint(paint);
    }

    public void setColors(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
        gradient = null;
        invalidate();
    }

    public int[] getStartAndEndColor() {
        // Returns a new array, so changing it does not change the view's colors.
        return new int[]{startColor, endColor};
    }
}
