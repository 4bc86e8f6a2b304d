package com.lanrera.zxbook.reader.animation;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * The simulated (paper) page turn: the page follows the finger as in the slide turn, and the
 * turning edge casts a shadow on the page below it.
 */
public class SimulationAnimation extends SlidePageAnimation {
    private final Paint shadowPaint = new Paint();

    public SimulationAnimation(ReaderView readerView) {
        super(readerView);
        shadowPaint.setColor(Color.argb(60, 0, 0, 0));
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        int edge = getTurnEdge();
        if (edge > 0 && edge < getViewWidth()) {
            canvas.drawRect(edge, 0, edge + getViewWidth() / 40f, getViewHeight(), shadowPaint);
        }
    }
}
