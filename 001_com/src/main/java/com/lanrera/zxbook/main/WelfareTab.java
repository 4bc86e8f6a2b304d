/*
 * Animates the welfare tab, which has two overlays centred horizontally, 3 dp and 12 dp down. On
 * selection both start together. preIcon1 stretches horizontally from 1 to 1.2 over 100 ms, then
 * back to 1 over 200 ms. preIcon2's bottom edge grows from its top to 10 dp below it over 200 ms.
 */
package com.lanrera.zxbook.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanrera.android.util.AppHelper;
import com.lanrera.android.identity.DeviceUtils;
import com.lanrera.zxbook.R;

public class WelfareTab extends BaseTab {
    private ValueAnimator scaleUpAnimator;
    private ValueAnimator scaleDownAnimator;
    private ValueAnimator heightAnimator;
    /**
     * Converted from dp to px when the tab is created; it is the final height of preIcon2.
     */
    private int heightDistance = DeviceUtils.dpToPx(AppHelper.getContext(), 10);

    public WelfareTab(View rootView) {
        super(rootView);
    }

    @Override
    protected int getPreIcon1Res() {
        return R.drawable.tab_welfare_p1;
    }

    @Override
    protected void layoutPreIcon1(ImageView preIcon1) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) preIcon1.getLayoutParams();
        layoutParams.topMargin += DeviceUtils.dpToPx(AppHelper.getContext(), 3);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        preIcon1.setLayoutParams(layoutParams);
    }

    @Override
    protected void createAnimators() {
        scaleUpAnimator = ValueAnimator.ofFloat(1, 1.2f);
        scaleUpAnimator.setDuration(100);
        scaleUpAnimator.addUpdateListener(animation -> updateScaleX(animation));
        scaleUpAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Chains the widening into the narrowing, so the pulse lasts 300 ms in all.
                scaleDownAnimator.start();
            }
        });
        scaleDownAnimator = ValueAnimator.ofFloat(1.2f, 1);
        scaleDownAnimator.setDuration(200);
        scaleDownAnimator.addUpdateListener(animation -> updateScaleX(animation));

    }

    /**
     * Changes only the X scale, so the overlay stretches sideways while its height stays the same.
     */
    private void updateScaleX(ValueAnimator animation) {
        float ratio = (float) animation.getAnimatedValue();
        preIcon1.setScaleX(ratio);
    }

    @Override
    protected void startAnimation() {
        scaleUpAnimator.start();
        // heightAnimator exists here because applyLayout calls createSecondAnimator during bind.
        heightAnimator.start();
    }

    @Override
    protected int getPreIcon2Res() {
        return R.drawable.tab_welfare_p2;
    }

    @Override
    protected void layoutPreIcon2(ImageView preIcon2) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) preIcon2.getLayoutParams();
        layoutParams.topMargin += DeviceUtils.dpToPx(AppHelper.getContext(), 12);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        preIcon2.setLayoutParams(layoutParams);
    }

    @Override
    protected void createSecondAnimator() {
        heightAnimator = ValueAnimator.ofFloat(0, 1);
        heightAnimator.setDuration(200);
        heightAnimator.addUpdateListener(animation -> {
            float ratio = (float) animation.getAnimatedValue();
            // The top is read on each frame and only the bottom moves; for a 30 px distance the
            // overlay is 0 px tall at ratio 0, 15 px at 0.5 and 30 px at 1.
            int top = preIcon2.getTop();
            int bottom = (int) (top + heightDistance * ratio);
            preIcon2.setBottom(bottom);
        });
    }
}
