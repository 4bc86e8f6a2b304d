/*
 * Shows a horizontal sign-in entry with a coin icon on the bookshelf. Building the view inflates
 * its layout, reports an exposure stat and sets a click handler. A click opens the login page when
 * the top activity is MainActivity, then reports a click stat. Attaching to a window and calling
 * startAnimation both run a coin flip kept in one shared animator, so each new run cancels any run
 * already started; stopAnimation cancels it.
 */
package com.lanrera.zxbook.book.shelf.recommend;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanrera.android.log.Logger2;
import com.lanrera.zxbook.MainActivity;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.stat.StatReporter;
import com.lanrera.zxbook.user.account.LoginFragment;
import com.lanrera.zxbook.utils.ActivityTracker;

import java.util.HashMap;
import java.util.Map;

public class SignLayout extends LinearLayout {
    ImageView coinView;
    private ValueAnimator animator;

    public SignLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        Logger2.debug("SignLayout", "signLayout init()");
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.zx_bookshelf_sign_layout, this);
        coinView = findViewById(R.id.iv_coins);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        //上报曝光事件
        reportExposure();
        setOnClickListener(v -> handleClick());
    }
    private void reportExposure(){
        //上报曝光事件
        Map<String,Object> value = new HashMap();
        StatReporter.report("sign_view_exposed","book_shelf",value);
    }


    private void runRotateAnimation() {
        // A detached view skips the animation; onAttachedToWindow calls this again once the view
        // is attached.
        if (!isAttachedToWindow()) {
            return;
        }
        if (coinView != null && coinView.isEnabled()) {
            if (animator != null && animator.isStarted()) {
                animator.cancel();
            }
            // Each run maps 0 to 1600 linearly over 1600 ms, so the value tracks elapsed
            // milliseconds; a repeat count of 2 gives three runs in all.
            animator = ValueAnimator.ofFloat(0, 1600);
            AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(animation -> {
                Float value = (Float) animation.getAnimatedValue();
                // 每个周期的前600内金币绕Y轴转到90度再转回
                if (value < 600) {
                    // The ramp rises from 0 to 1 over values 0–300 and falls back to 0 by 600,
                    // eased by the accelerate-decelerate curve; at value 150 the ramp is 0.5, the
                    // curve gives 0.5 and the coin turns 45 degrees.
                    float current = interpolator.getInterpolation((300f - Math.abs(300 - value)) / 300f);
                    coinView.setRotationY(90f * current);
                } else {
                    coinView.setRotationY(0f);
                }
            });
            animator.setDuration(1600);
            animator.setRepeatMode(ValueAnimator.RESTART);
            animator.setRepeatCount(2);
            animator.start();
        }
    }

    private void cancelAnimation() {
        if (animator != null && animator.isStarted()) {
            animator.cancel();
        }
    }

    private void handleClick() {
        openSignPage();
        //上报埋点
        Map<String,Object> value = new HashMap();
        StatReporter.report("sign_view_click","book_shelf",value);
    }

    private void openSignPage() {
        Activity activity = ActivityTracker.getInstance().getTopActivity();
        // With any other top activity, or none, the click opens nothing, but the click stat is
        // still reported.
        if (activity instanceof MainActivity) {
            LoginFragment.startLogin(activity, activity.getString(R.string.account_login));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        runRotateAnimation();
    }

    public void startAnimation() {
        runRotateAnimation();
    }

    public void stopAnimation() {
        cancelAnimation();
    }
}
