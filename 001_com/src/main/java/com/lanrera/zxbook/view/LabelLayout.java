/*
 * Flows child labels left to right with gap spacing, starts a new line when the next label would
 * pass the width, and hides every label that falls past maxLine. onMeasure decides the line breaks
 * and visibility and adds up the height. onLayout repeats the same breaking rule over the visible
 * children to place them, so the two passes must keep the same rule.
 */
package com.lanrera.zxbook.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Labels laid out left to right, wrapping to new lines, at most maxLine lines. */
public class LabelLayout extends ViewGroup {
    private int maxLine = Integer.MAX_VALUE;
    /**
     * 8dp in pixels, used as the space between labels in both directions and as the padding inside
     * labels from createLabel.
     */
    private final int gap;

    public LabelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = (int) (8 * getResources().getDisplayMetrics().density);
    }

    public void setMaxLine(int maxLine) {
        this.maxLine = maxLine;
    }

    public TextView createLabel(String text, int textColor) {
        TextView label = new TextView(getContext());
        label.setText(text);
        label.setTextColor(textColor);
        label.setPadding(gap, gap / 2, gap, gap / 2);
        label.setBackgroundColor(0x0F000000);
        return label;
    }

    public void addLabel(TextView label) {
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int x = 0, y = 0, lineHeight = 0, lines = 1;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // A break happens only when the line already holds a label (x > 0), so a label wider
            // than the row still gets a line of its own. With width 300 and gap 8, labels of 200
            // and 150 give x 208 after the first label, and 208 + 150 > 300 moves the second label
            // down.
            if (x > 0 && x + child.getMeasuredWidth() > width) {
                lines++;
                x = 0;
                // Past maxLine, y and lineHeight stop growing, so the measured height covers only
                // the visible lines.
                if (lines <= maxLine) {
                    y += lineHeight + gap;
                    lineHeight = 0;
                }
            }
            // Visibility is decided here so that onLayout can skip hidden labels by checking GONE
            // alone.
            child.setVisibility(lines > maxLine ? GONE : VISIBLE);
            if (lines > maxLine) continue;
            x += child.getMeasuredWidth() + gap;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        // y is the top of the last visible line, so adding that line's height gives the content
        // height, which resolveSize then fits to the parent's spec.
        setMeasuredDimension(width, resolveSize(y + lineHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l, x = 0, y = 0, lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            if (x > 0 && x + child.getMeasuredWidth() > width) {
                x = 0;
                y += lineHeight + gap;
                lineHeight = 0;
            }
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + gap;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
    }
}
