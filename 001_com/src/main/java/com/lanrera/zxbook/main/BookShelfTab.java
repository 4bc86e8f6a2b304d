/*
 * Animates the book shelf tab: its single overlay is offset 14 dp right and 3 dp down and slides
 * down into place over 300 ms. The slide starts one full overlay height above the resting position
 * and ends at zero translation.
 */
package com.lanrera.zxbook.main;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanrera.android.util.AppHelper;
import com.lanrera.android.identity.DeviceUtils;
import com.lanrera.zxbook.R;

public class BookShelfTab extends BaseTab {
    private ValueAnimator slideAnimator;

    public BookShelfTab(View rootView) {
        super(rootView);
    }

    @Override
    protected int getPreIcon1Res() {
        return R.drawable.tab_book_shelf_p1;
    }

    @Override
    protected void layoutPreIcon1(ImageView preIcon1) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) preIcon1.getLayoutParams();
        layoutParams.leftMargin += DeviceUtils.dpToPx(AppHelper.getContext(), 14);
        layoutParams.topMargin += DeviceUtils.dpToPx(AppHelper.getContext(), 3);
        preIcon1.setLayoutParams(layoutParams);
    }

    @Override
    protected void createAnimators() {
        slideAnimator = ValueAnimator.ofFloat(0, 1);
        slideAnimator.setDuration(300);
        slideAnimator.addUpdateListener(animation -> {
            // The height is read on every frame, so the slide follows the laid-out size; if the
            // view has not been measured, the height is 0 and nothing moves.
            int h = preIcon1.getHeight();
            float fh = h;
            float ratio = (float) animation.getAnimatedValue();
            // translationY = ratio × h − h; with h = 60 the overlay sits at −60 at ratio 0, −30 at
            // ratio 0.5 and 0 at ratio 1.
            preIcon1.setTranslationY(ratio * fh - fh);
        });
    }

    @Override
    protected void startAnimation() {
        slideAnimator.start();
    }
}
