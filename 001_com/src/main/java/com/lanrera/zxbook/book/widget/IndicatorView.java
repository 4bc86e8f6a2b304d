/*
 * Horizontal row of dot images used as a page indicator. setSize() grows or shrinks the row to a
 * given count, and setSelectedPosition() marks one dot. Dot size, margin and inset come from
 * dimension resources read once at construction.
 */
package com.lanrera.zxbook.book.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.utils.ResourceUtil;

public class IndicatorView extends LinearLayout {

    private int itemSize;
    private int itemMargin;
    private int itemPadding;

    public IndicatorView(Context context) {
        super(context);
        initView(context);
    }

    public IndicatorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public IndicatorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundResource(R.drawable.book_list_indicator_view_bg);

        itemMargin = ResourceUtil.getDimensionPixelSize(R.dimen.distance_3);
        itemPadding = ResourceUtil.getDimensionPixelSize(R.dimen.distance_1);
        itemSize = ResourceUtil.getDimensionPixelSize(R.dimen.distance_6);
    }

    public void setSize(int indicatorSize) {
        int childCount = getChildCount();
        if (childCount > indicatorSize) {
            // Extra dots are removed from the end, so the remaining dots keep their order; for
            // example, 5 dots resized to 3 drops children 3 and 4.
            removeViews(indicatorSize, childCount - indicatorSize);
        } else if (childCount < indicatorSize) {
            // Missing dots are appended one at a time, leaving current ones untouched; new dots
            // start unselected and without padding until setSelectedPosition() runs.
            while (childCount < indicatorSize) {
                addDot();
                childCount++;
            }
        }
    }

    public void setSelectedPosition(int position) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // A position outside 0..childCount-1 leaves every dot unselected.
            child.setSelected(i == position);

            // The selected dot gets no padding, so its image fills the whole itemSize box; the
            // others are inset by itemPadding on each side and look smaller.
            int padding = i == position ? 0 : itemPadding;
            child.setPadding(padding, padding, padding, padding);
        }
    }

    private void addDot() {
        Context context = getContext();
        ImageView dotView = new ImageView(context);
        dotView.setImageResource(R.drawable.book_list_indicator_item_view_bg);

        // A square itemSize box with equal left and right margins, so neighbouring dots are 2 *
        // itemMargin apart.
        LayoutParams layoutParams = new LayoutParams(itemSize, itemSize);
        layoutParams.leftMargin = itemMargin;
        layoutParams.rightMargin = itemMargin;

        addView(dotView, layoutParams);
    }

}
