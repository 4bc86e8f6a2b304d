package com.talmetec.api2.click;

import android.os.CountDownTimer;
import android.widget.TextView;

public class SkipCountDownTimer extends CountDownTimer {

    TextView skipView;

    public interface FinishListener {
        void onFinished();
    }

    FinishListener listener;

    /**
     * @param millisInFuture    The number of millis in the future from the call
     *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
     *                          is called.
     * @param countDownInterval The interval along the way to receive
     *                          {@link #onTick(long)} callbacks.
     */
    public SkipCountDownTimer(TextView skipView, FinishListener listener, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.skipView = skipView;
        this.listener = listener;
    }

    @Override
    public void onFinish() {
        // listener must be non-null, as it is called once when the countdown ends.
        listener.onFinished();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (skipView != null) {
            // Integer division floors the remaining time, so 4999 ms left shows "跳过(4)".
            skipView.setText("跳过(" + millisUntilFinished / 1000 + ")");
        }
    }
}
