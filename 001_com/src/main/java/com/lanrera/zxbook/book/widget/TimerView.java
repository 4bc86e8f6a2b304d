/*
 * Shows a countdown as hh:mm:ss in an inflated text view and lowers it once per second on the main
 * thread. setTime turns an absolute end time into whole remaining seconds measured against the
 * server clock and redraws at once. start then has the nested handler post a delayed message; each
 * message lowers the shared remainTime by one, redraws, and posts the next until the count reaches
 * zero. stop, or a start call with nothing left, clears every pending message.
 */
package com.lanrera.zxbook.book.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrera.android.log.Logger2;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.utils.ServerTimeUtil;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class TimerView extends LinearLayout {
    private static final String TAG = "TimerView";

    private TextView timeText;
    /**
     * Remaining whole seconds, never negative after setTime; written by setTime and by each
     * handler tick on the main thread.
     */
    private long remainTime;
    private TimerHandler timerHandler;

    public TimerView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public TimerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TimerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        LayoutInflater.from(context).inflate(R.layout.book_list_timer_view, this);

        timeText = findViewById(R.id.tv_time);

        timerHandler = new TimerHandler(this);
    }

    /**
     * 设置倒计时结束时间
     */
    public void setTime(long endTime) {
        // The millisecond gap is truncated to whole seconds and clamped, so an end time already
        // past shows 00:00:00. Calling this does not start or restart ticking; a running countdown
        // just continues from the new value.
        remainTime = Math.max(0, (endTime - ServerTimeUtil.getServerTime()) / 1000);
        updateDisplay();
    }

    private void updateDisplay() {
        // Example: 3725 s gives 3725 / 3600 = 1 hour, 3725 % 3600 = 125 and 125 / 60 = 2 minutes,
        // 3725 % 60 = 5 seconds, shown as 01:02:05. Hours are not wrapped at 24, so 100 hours
        // prints as 100.
        long hours = remainTime / (60 * 60);
        long mins = remainTime % (60 * 60) / 60;
        long seconds = remainTime % 60 / 1;
        String timeStr = formatUnit(hours) + ":" + formatUnit(mins) + ":" + formatUnit(seconds);
        timeText.setText(timeStr);
    }

    private String formatUnit(long time) {
        return String.format(Locale.CHINA, "%02d", time);
    }

    public void start() {
        Logger2.debug(TAG, "start: mRemainTime = " + remainTime);
        // Stopping here also clears messages still queued from an earlier start, so a countdown
        // set to zero stays still.
        if (remainTime <= 0) {
            stop();
            return;
        }

        timerHandler.startTicking();
    }

    public void stop() {
        Logger2.debug(TAG, "stop");
        timerHandler.stopTicking();
    }

    static class TimerHandler extends Handler {
        /**
         * Held weakly so queued messages do not keep a detached view alive; once it is collected,
         * the next message logs and ends the chain.
         */
        private WeakReference<TimerView> viewRef;

        TimerHandler(TimerView view) {
            // Bound to the main looper, so ticks update the text view on the UI thread whatever
            // thread created the view.
            super(Looper.getMainLooper());
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            TimerView timerView = viewRef.get();
            if (timerView == null) {
                Logger2.debug(TAG, "handleMessage: timerView == null");
                return;
            }
            // msg.what is never checked, so every queued message counts as one second.
            timerView.remainTime--;
            timerView.updateDisplay();
            // No further message is posted after the tick that reaches zero, which leaves 00:00:00
            // on screen.
            if (timerView.remainTime > 0) {
                sendEmptyMessageDelayed(1, 1000);
            }
        }

        void startTicking() {
            // Clearing queued messages first keeps repeated start calls from running two chains
            // that would tick twice per second.
            removeCallbacksAndMessages(null);
            sendEmptyMessageDelayed(1, 1000);
        }

        void stopTicking() {
            removeCallbacksAndMessages(null);
        }
    }
}
