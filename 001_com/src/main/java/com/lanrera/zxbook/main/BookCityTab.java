/*
 * Animates the book city tab, whose two overlay strips appear by moving their right edges. Both
 * strips are moved 6 dp right, and they sit 12 dp and 16 dp down. When the tab is selected,
 * preIcon2 is first collapsed to zero width. preIcon1 then widens to 10 dp over 100 ms, and when
 * that ends collapseAnimator widens preIcon2 to 6 dp over 100 ms.
 */
package com.lanrera.zxbook.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanrera.android.util.AppHelper;
import com.lanrera.android.identity.DeviceUtils;
import com.lanrera.zxbook.R;

public class BookCityTab extends BaseTab {

    private ValueAnimator expandAnimator;
    private ValueAnimator collapseAnimator;

    /**
     * Both widths are converted from dp to px once, when the tab is created, so they follow the
     * screen density.
     */
    private int expandWidth = DeviceUtils.dpToPx(AppHelper.getContext(), 10);
    private int shrinkWidth = DeviceUtils.dpToPx(AppHelper.getContext(), 6);

    public BookCityTab(View rootView) {
        super(rootView);
    }

    @Override
    protected int getPreIcon1Res() {
        return R.drawable.tab_book_city_p2;
    }

    @Override
    protected void layoutPreIcon1(ImageView preIcon1) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) preIcon1.getLayoutParams();
        // Adds to the margins already in the layout XML instead of replacing them.
        layoutParams.topMargin += DeviceUtils.dpToPx(AppHelper.getContext(), 12);
        layoutParams.leftMargin += getLeftOffset();
        preIcon1.setLayoutParams(layoutParams);
    }

    private int getLeftOffset() {
        return DeviceUtils.dpToPx(AppHelper.getContext(), 6);
    }

    @Override
    protected void createAnimators() {
        expandAnimator = ValueAnimator.ofFloat(0, 1);
        expandAnimator.setDuration(100);
        expandAnimator.addUpdateListener(animation -> {
            float ratio1 = (float) animation.getAnimatedValue();
            // The left edge is computed from the offset plus padding, not read from getLeft; for
            // example, with an 18 px offset, 0 padding and a 30 px expandWidth, the right edge at
            // ratio 0.5 is 18 + 15 = 33.
            int left1 = getLeftOffset() + preIcon1.getPaddingLeft();
            preIcon1.setRight((int) (expandWidth * ratio1 + left1));
        });
        expandAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The second strip starts only after the first has fully widened, so the two
                // reveals run one after the other.
                collapseAnimator.start();
            }
        });
    }

    @Override
    protected void startAnimation() {
        expandAnimator.start();
        // Setting right equal to left gives preIcon2 zero width until collapseAnimator widens it;
        // setRight changes the bounds directly, so a later layout pass can restore them.
        preIcon2.setRight(preIcon2.getLeft());
    }

    @Override
    protected int getPreIcon2Res() {
        return R.drawable.tab_book_city_p1;
    }

    @Override
    protected void layoutPreIcon2(ImageView preIcon2) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) preIcon2.getLayoutParams();
        layoutParams.topMargin += DeviceUtils.dpToPx(AppHelper.getContext(), 16);
        layoutParams.leftMargin += getLeftOffset();
        preIcon2.setLayoutParams(layoutParams);
    }

    @Override
    protected void createSecondAnimator() {
        collapseAnimator = ValueAnimator.ofFloat(0, 1);
        collapseAnimator.setDuration(100);
        collapseAnimator.addUpdateListener(animation -> {
            float ratio = (float) animation.getAnimatedValue();
            int left = getLeftOffset() + preIcon2.getPaddingLeft();
            // Ends at left + shrinkWidth, so at ratio 1 the strip is 6 dp wide.
            preIcon2.setRight((int) (shrinkWidth * ratio + left));
        });
    }
}
