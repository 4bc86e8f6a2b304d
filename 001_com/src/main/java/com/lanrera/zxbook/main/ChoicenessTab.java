/*
 * Animates the choiceness tab: its one overlay is centred in the frame and turns from 0 to 72
 * degrees over 300 ms each time the tab is selected.
 */
package com.lanrera.zxbook.main;

import android.animation.ValueAnimator;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanrera.zxbook.R;

public class ChoicenessTab extends BaseTab {
    private ValueAnimator rotateAnimator;

    public ChoicenessTab(View rootView) {
        super(rootView);
    }

    @Override
    protected int getPreIcon1Res() {
        return R.drawable.tab_choiceness_p1;
    }

    @Override
    protected void layoutPreIcon1(ImageView preIcon1) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) preIcon1.getLayoutParams();
        layoutParams.gravity = Gravity.CENTER;
        preIcon1.setLayoutParams(layoutParams);
    }

    @Override
    protected void createAnimators() {
        rotateAnimator = ValueAnimator.ofFloat(0, 1);
        rotateAnimator.setDuration(300);
        rotateAnimator.addUpdateListener(animation -> {
            float ratio = (float) animation.getAnimatedValue();
            // The rotation is ratio × 72, so it is 36 degrees halfway through. The overlay stays
            // at 72 after the animation, and each new start jumps back to 0 because the ratio
            // restarts at 0.
            preIcon1.setRotation(ratio * 72);
        });
    }

    @Override
    protected void startAnimation() {
        rotateAnimator.start();
    }
}
