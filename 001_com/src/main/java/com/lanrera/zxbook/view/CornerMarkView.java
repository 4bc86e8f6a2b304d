/*
 * A TextView tag with white 10sp centered text on a flat background colour. The colour is chosen
 * by the name of a GradientType constant, and the tag starts red.
 */
package com.lanrera.zxbook.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/** A small tag in a cover's corner ("free", "new"...), coloured by name. */
public class CornerMarkView extends TextView {
    public enum GradientType {
        PURPLE(0xFF8E5CF6), RED(0xFFF44336), ORANGE(0xFFFF9800);
        final int color;

        GradientType(int color) {
            this.color = color;
        }
    }

    public enum MarkColor {
        PURPLE, RED, ORANGE
    }

    public CornerMarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(Color.WHITE);
        setTextSize(10);
        setGravity(Gravity.CENTER);
        setGradientType(GradientType.RED.name());
    }

    public void setTip(String tip) {
        setText(tip);
    }

    /**
     * Enum.valueOf throws IllegalArgumentException for any name other than PURPLE, RED or ORANGE,
     * and NullPointerException for null.
     */
    public void setGradientType(String name) {
        setBackgroundColor(GradientType.valueOf(name).color);
    }
}
