/*
 * Text view for a splash ad's skip button and its countdown. startCountDown redraws the seconds
 * left once per second through postDelayed. Either a tap, which fires the skip listener, or
 * detaching from the window stops the loop. When the count reaches zero without a tap, the
 * time-over listener fires.
 */
package com.lanrera.android.ad.base.splash;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;

import com.lanrera.android.ad.base.R;

import java.util.Locale;

public class SkipView extends AppCompatTextView implements View.OnClickListener {

    private OnSkipListener skipListener;
    private OnTimeOverListener timeOverListener;
    private boolean clickAd;
    /**
     * Seconds left. The default of 5 also serves as the signal to keep the view hidden on the
     * first tick.
     */
    private int countDown = 5;
    private boolean clicked;
    private boolean detached;

    public interface OnSkipListener{
        void onSkip();
    }
    public interface  OnTimeOverListener{
        void onTimeOver();
    }
    public SkipView(Context context) {
        this(context, null);
    }

    public SkipView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public SkipView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initClickListener();
    }

    private void initClickListener() {
        setOnClickListener(this);
    }

    public void setOnSkipListener(OnSkipListener onSkipListener) {
        this.skipListener = onSkipListener;
    }
    public void setOnTimeOverListener(OnTimeOverListener timeOverListener){
        this.timeOverListener = timeOverListener;
    }

    public void setClickAd(boolean clickAd) {
        this.clickAd = clickAd;
    }

    public void setCountDownTime(int time) {
        this.countDown = time;
    }

    public void startCountDown() {
        // Example: with the default 5 the view is hidden for the first second, then shows 4, 3, 2,
        // 1. With setCountDownTime(3) it shows 3, 2, 1 and reports time over after 3 seconds.
        if (countDown == 5) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            setText(String.format(Locale.CHINA,getContext().getString(R.string.skip_count_down),countDown));
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // The count is decremented even after a tap or detach, but only a count still
                // above zero reschedules another tick.
                countDown--;
                if (countDown > 0) {
                    // Stopping on detach keeps the loop from running against a view that is off
                    // screen; a detached view also never reaches the time-over call.
                    if (!clicked && !detached) {
                        startCountDown();
                    }
                } else {
                    // A tap suppresses time over, so skip and time over are never both reported
                    // from this view.
                    if (timeOverListener != null && !clicked) {
                        timeOverListener.onTimeOver();
                    }
                }
            }
        },1000);
    }

    @Override
    protected void onDetachedFromWindow() {
        detached = true;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        detached = false;
        super.onAttachedToWindow();
    }




    @Override
    public void onClick(View v) {
        // Set before the listener call so that a tick already posted sees the tap and stops.
        clicked = true;
        if (skipListener != null) {
            skipListener.onSkip();
        }
    }
}
