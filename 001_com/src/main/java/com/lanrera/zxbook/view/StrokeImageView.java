/*
 * Image view that draws a rounded rectangle outline over its image, with color, width and corner
 * radius taken from XML attributes or setters. onDraw lets the image draw first and then strokes
 * the outline on top, inset by half the stroke width so the whole line stays inside the view.
 */
package com.lanrera.zxbook.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.lanrera.zxbook.R;

/**
 * 带描边的ImageView
 */
public class StrokeImageView extends AppCompatImageView {
    // 描边的颜色
    private int strokeColor = 0;
    // 描边的宽度
    private float strokeWidth = 0;
    // 描边的圆角半径
    private float strokeRadius = 0;

    /**
     * Created once when attributes are read and reconfigured on each draw, so setter changes show
     * on the next draw.
     */
    private Paint strokePaint;

    public StrokeImageView(Context context) {
        this(context, null);
    }

    public StrokeImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StrokeImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs, context);
    }

    /**
     * The setters do not invalidate the view; a change shows on the next redraw.
     */
    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setStrokeRadius(float strokeRadius) {
        this.strokeRadius = strokeRadius;
    }

    private void readAttributes(AttributeSet attrs, Context context) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.StrokeImageView);
        // Each attribute falls back to the field's initial value of 0.
        strokeColor = array.getColor(R.styleable.StrokeImageView_strokeColor, strokeColor);
        strokeWidth = array.getDimension(R.styleable.StrokeImageView_strokeWidth, strokeWidth);
        strokeRadius = array.getDimension(R.styleable.StrokeImageView_strokeRadiu, strokeRadius);
        array.recycle();
        strokePaint = new Paint();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // A stroke is centered on its path, so insetting by half its width keeps it inside.
        // Example: width 4 on a 100 by 100 view strokes a rectangle from 2,2 to 98,98, covering 0
        // to 100.
        float offset = strokeWidth / 2;
        RectF strokeRect = new RectF(offset, offset,
                width - offset, height - offset);
        strokePaint.setColor(strokeColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        canvas.drawRoundRect(strokeRect, strokeRadius, strokeRadius, strokePaint);
    }
}
