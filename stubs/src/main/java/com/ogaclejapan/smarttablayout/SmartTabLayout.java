// Stand-in for com.ogaclejapan.smarttablayout.SmartTabLayout (library 1.7.0 is not served): a row of tabs for a ViewPager.
package com.ogaclejapan.smarttablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SmartTabLayout extends HorizontalScrollView {
    private final LinearLayout strip;
    private final Paint indicator = new Paint();
    private int tabLayoutId;
    private int tabTextViewId;
    private int textColor = 0xff666666;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;

    public SmartTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        strip = new LinearLayout(context);
        addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator.setColor(0xffff4444);
        setWillNotDraw(false);
    }

    public void setCustomTabView(int layoutResId, int textViewId) {
        tabLayoutId = layoutResId;
        tabTextViewId = textViewId;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Only the first color is used, for every tab; SmartTabLayout cycles through the given colors
     * by tab position.
     */
    public void setSelectedIndicatorColors(int... colors) {
        indicator.setColor(colors[0]);
        invalidate();
    }

    public void setDefaultTabTextColor(int color) {
        textColor = color;
    }

    public View getTabAt(int position) {
        return strip.getChildAt(position);
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        strip.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View tab;
            TextView text;
            if (tabLayoutId != 0) {
                tab = LayoutInflater.from(getContext()).inflate(tabLayoutId, strip, false);
                text = tab.findViewById(tabTextViewId);
            } else {
                tab = text = new TextView(getContext());
                text.setPadding(24, 12, 24, 12);
            }
            if (text != null) {
                text.setText(adapter.getPageTitle(i));
                text.setTextColor(textColor);
            }
            final int position = i;
            tab.setOnClickListener(v -> viewPager.setCurrentItem(position));
            tab.setSelected(i == pager.getCurrentItem());
            strip.addView(tab);
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (listener != null) listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < strip.getChildCount(); i++) {
                    strip.getChildAt(i).setSelected(i == position);
                }
                invalidate();
                if (listener != null) listener.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (listener != null) listener.onPageScrollStateChanged(state);
            }
        });
    }

    /**
     * The bar is drawn under the current page's tab and jumps there on selection. SmartTabLayout
     * slides it with the scroll offset and scrolls the strip to keep the selected tab in view,
     * which this stub never does.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = viewPager == null ? null : strip.getChildAt(viewPager.getCurrentItem());
        if (tab != null) {
            canvas.drawRect(tab.getLeft(), getHeight() - 6, tab.getRight(), getHeight(), indicator);
        }
    }
}
