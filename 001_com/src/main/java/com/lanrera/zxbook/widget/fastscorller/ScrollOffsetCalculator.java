/*
 * Scroll progress is the vertical offset divided by the scrollable distance (range minus extent),
 * so offset 300 with range 1000 and extent 400 gives 0.5. Content that fits in the view returns 0,
 * which avoids dividing by zero or by a negative number.
 */
package com.lanrera.zxbook.widget.fastscorller;

import android.support.v7.widget.RecyclerView;

public class ScrollOffsetCalculator extends ScrollProgressCalculatorBase {

    public ScrollOffsetCalculator(ScrollBounds scrollBar) {
        super(scrollBar);
    }

    @Override
    public float calculateProgress(RecyclerView recyclerView) {
        int scrollable = recyclerView.computeVerticalScrollRange() -
                recyclerView.computeVerticalScrollExtent();
        if (scrollable <= 0) {
            return 0;
        }
        return (float) recyclerView.computeVerticalScrollOffset() / scrollable;
    }
}
