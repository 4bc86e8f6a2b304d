package com.lanrera.zxbook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** A summary text that shows 3 lines and unfolds to the whole text when tapped. */
public class FoldableTextView extends TextView {
    private static final int FOLDED_LINES = 3;

    public FoldableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMaxLines(FOLDED_LINES);
        setOnClickListener(v -> setMaxLines(getMaxLines() == FOLDED_LINES ? Integer.MAX_VALUE : FOLDED_LINES));
    }
}
