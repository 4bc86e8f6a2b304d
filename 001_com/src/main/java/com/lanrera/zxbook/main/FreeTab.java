/*
 * Animates the free tab: its overlay is offset 2 dp right and 9 dp down. On selection two
 * animators run together on it. One moves its left edge 20 dp to the right over 300 ms. The other
 * shrinks its vertical scale from 1.2 to 1 over 200 ms.
 */
package com.lanrera.zxbook.main;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanrera.android.util.AppHelper;
import com.lanrera.android.identity.DeviceUtils;
import com.lanrera.zxbook.R;

public class FreeTab extends BaseTab {
    private ValueAnimator moveAnimator;
    private ValueAnimator scaleAnimator;
    /**
     * Converted from dp to px when the tab is created.
     */
    private int moveDistance = DeviceUtils.dpToPx(AppHelper.getContext(), 20);

    public FreeTab(View rootView) {
        super(rootView);
    }

    @Override
    protected int getPreIcon1Res() {
        return R.drawable.tab_free_p1;
    }

    @Override
    protected void layoutPreIcon1(ImageView preIcon1) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) preIcon1.getLayoutParams();
        layoutParams.topMargin += DeviceUtils.dpToPx(AppHelper.getContext(), 9);
        layoutParams.leftMargin += DeviceUtils.dpToPx(AppHelper.getContext(), 2);
        preIcon1.setLayoutParams(layoutParams);
    }

    @Override
    protected void createAnimators() {
        moveAnimator = ValueAnimator.ofFloat(0, 1);
        moveAnimator.setDuration(300);
        moveAnimator.addUpdateListener(animation -> {
            float ratio = (float) animation.getAnimatedValue();
            // The base is the left margin (already increased by 2 dp in layoutPreIcon1) plus
            // padding. setLeft moves only the left edge, so the right edge stays put while the
            // view narrows. For example, a 6 px margin, 0 padding and a 60 px distance give left =
            // 36 at ratio 0.5.
            int left = ((ViewGroup.MarginLayoutParams) preIcon1.getLayoutParams()).leftMargin + preIcon1.getPaddingLeft();
            preIcon1.setLeft((int) (left + moveDistance * ratio));
        });

        scaleAnimator = ValueAnimator.ofFloat(1.2f, 1);
        scaleAnimator.setDuration(200);
        scaleAnimator.addUpdateListener(animation1 -> {
            float ratio1 = (float) animation1.getAnimatedValue();
            preIcon1.setScaleY(ratio1);
        });
    }

    @Override
    protected void startAnimation() {
        moveAnimator.start();
        // Both start in the same frame; the scale ends at 200 ms and the move at 300 ms.
        scaleAnimator.start();
    }
}
