/*
 * Supplies the guide pager with one full-size ImageView per welcome background. The array length
 * sets the page count, which also fixes how many indicator dots the guide creates.
 */
package com.lanrera.zxbook.guide;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanrera.zxbook.R;

public class WelcomePagerAdapter extends PagerAdapter {

    int[] bgImages = {
            R.drawable.bg_welcome1,
            R.drawable.bg_welcome2,
            R.drawable.bg_welcome3,
    };
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(container.getContext());
        // ViewPager only asks for positions below getCount, so position indexes bgImages directly.
        imageView.setImageResource(bgImages[position]);

        ViewGroup.LayoutParams params = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.addView(imageView, params);
        // The view itself serves as the page key, which is why isViewFromObject compares by
        // identity and destroyItem casts it back to a View.
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return bgImages.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
