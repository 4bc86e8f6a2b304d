/*
 * Text view that counts down to a target time, shown as hours, minutes and seconds with an
 * optional prefix or suffix. setJet stores the current time and must come before setTargetTime,
 * which at once computes the whole seconds left, shows them and restarts a one-second tick that
 * decrements and redraws until zero. Ticking also starts on attach and stops on detach, and
 * setDontNeedCountDown blocks it. When the shown value reaches zero the listener is told.
 */
package com.lanrera.zxbook.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

public class TimeView extends AppCompatTextView {

    private long targetTime = 0;
    private long currentTime = 0;
    private long hours = 0;
    private long minutes = 0;
    private long seconds = 0;

    private long remainingSeconds;

    private String prefixText = "";
    private String suffixText = "";
    private OnCountDownOverListener countDownOverListener;
    private boolean dontNeedCountDown;

    private boolean counting;
    private boolean excludeSpace;

    public TimeView(Context context) {
        super(context);
    }

    public TimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void setTime(long diffInMilliseconds) {
        // The argument is a count of seconds; negatives clamp to zero. Example: 3725 gives hours
        // 1, minutes 2, seconds 5, shown as 01 : 02 : 05.
        if (diffInMilliseconds < 0) {
            diffInMilliseconds = 0;
        }
        long diffInSeconds = diffInMilliseconds;
        seconds = diffInSeconds % 60;
        minutes = diffInSeconds % 3600 / 60;
        // Hours are not wrapped, so 100 or more shows three digits.
        hours = diffInSeconds / 60 / 60;

        String hourText = String.format("%02d", hours);
        String minuteText = String.format("%02d", minutes);
        String secondText = String.format("%02d", seconds);


        String tailString = prefixText + hourText + (excludeSpace ? ":" : " : ") + minuteText + (excludeSpace ? ":" : " : ") + secondText + suffixText;
        setText(tailString);

        // Fires on each call with zero, including when setTargetTime gets a time already past.
        if (diffInMilliseconds <= 0 && countDownOverListener != null) {
            countDownOverListener.onCountDownOver();
        }
    }

    private void refresh() {
        // Times are divided by 1000 into whole seconds with the remainder dropped; a target 2500
        // ahead shows 2.
        remainingSeconds = (targetTime - currentTime) / 1000;
        setTime(remainingSeconds);
        // Stopping first clears counting, which startTicking checks, so a new tick is always
        // posted and restarts the one-second phase.
        stopTicking();
        startTicking();
    }

    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            // Checked on each tick, so setting the flag halts a running countdown at its next
            // tick.
            if (dontNeedCountDown) {
                return;
            }
            remainingSeconds--;
            setTime(remainingSeconds);
            if (remainingSeconds > 0) {
                postDelayed(this, 1000);
            } else {
                // Cleared so a later refresh or attach can post the tick again.
                counting = false;
            }
        }
    };

    public void setTargetTime(long targetTime) {
        this.targetTime = targetTime;
        refresh();
    }

    public void setJet(long currentTime) {
        this.currentTime = currentTime;
    }

    public void setPrefixText(String text) {
        // Setting a prefix clears the suffix and the reverse, so only one shows; empty text keeps
        // the previous value.
        if (!TextUtils.isEmpty(text)) {
            prefixText = text;
        }
        suffixText = "";
    }

    public void setSuffixText(String text) {
        if (!TextUtils.isEmpty(text)) {
            suffixText = text;
        }
        prefixText = "";
    }

    public void setDontNeedCountDown(boolean isDontNeed) {
        dontNeedCountDown = isDontNeed;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startTicking();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopTicking();
    }

    private void startTicking() {
        // The flag keeps attach and refresh from posting a second tick while one is pending.
        if (counting || dontNeedCountDown) {
            return;
        }
        postDelayed(tickRunnable, 1000);
        counting = true;
    }

    private void stopTicking() {
        removeCallbacks(tickRunnable);
        counting = false;
    }

    public void setOnCountDownOverListener(OnCountDownOverListener listener) {
        countDownOverListener = listener;
    }

    public void setExcludeSpace(boolean flag) {
        this.excludeSpace = flag;
    }

    public interface OnCountDownOverListener {
        void onCountDownOver();
    }

}
