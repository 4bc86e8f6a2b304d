/*
 * Gives each grid item a left offset that grows with its column, spreading items of an even width
 * share so the gaps between them come out equal across availableWidth.
 */
package com.lanrera.zxbook.view;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    int spacing;
    int availableWidth;

    /**
     * @param spacing 每个Item之间的间距
     * @param parentWidth RecyclerView的宽度
     * @param horizontalOffset 单边偏移量
     */
    public GridSpacingItemDecoration(int spacing, int parentWidth, int horizontalOffset) {
        this.spacing = spacing;
        // The width left after removing horizontalOffset from both sides.
        availableWidth = parentWidth - horizontalOffset * 2;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        GridLayoutManager.LayoutParams lp =
                (GridLayoutManager.LayoutParams) view.getLayoutParams();
        GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
        int spanCount = layoutManager.getSpanCount();
        int column = lp.getSpanIndex();

        int left = 0;
        // With one span the offset stays 0, which also avoids dividing by zero below.
        if (spanCount > 1) {
            // Each column is shifted by the gap plus the slack per gap, minus its even share of
            // the width, with integer division. Example: spacing 10, availableWidth 300, spanCount
            // 3: (300-30)/2 is 135, so (10+135-100) times column gives 0, 45 and 90.
            left += (spacing + (availableWidth + left - spacing * spanCount) / (spanCount - 1)) * column - availableWidth / spanCount * column;
        }
        outRect.left = left;
    }
}
