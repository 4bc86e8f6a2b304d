/*
 * Shows a countdown as six single-digit text views, two each for hours, minutes and seconds.
 * setTime() turns an absolute end time in milliseconds into whole seconds left against the server
 * clock and draws it. start() then lets an inner main-looper handler subtract one second per tick
 * and redraw until the count reaches zero, and stop() drops any pending tick. remainTime is the
 * state that both the view and the handler read and change.
 */
package com.lanrera.zxbook.book.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrera.android.log.Logger2;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.utils.ServerTimeUtil;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class BannerTimerView extends LinearLayout {
    private TextView hour1;
    private TextView hour2;
    private TextView minute1;
    private TextView minute2;
    private TextView second1;
    private TextView second2;

    private long remainTime;
    private TimerHandler timerHandler;

    public BannerTimerView(Context context) {
        super(context);
        initView(context);
    }

    public BannerTimerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BannerTimerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.book_list_banner_timer_view, this);
        hour1 = findViewById(R.id.tv_hour1);
        hour2 = findViewById(R.id.tv_hour2);
        minute1 = findViewById(R.id.tv_minute1);
        minute2 = findViewById(R.id.tv_minute2);
        second1 = findViewById(R.id.tv_second1);
        second2 = findViewById(R.id.tv_second2);

        timerHandler = new TimerHandler(this);
    }

    public void setColor(int color) {
        hour1.setTextColor(color);
        hour2.setTextColor(color);
        minute1.setTextColor(color);
        minute2.setTextColor(color);
        second1.setTextColor(color);
        second2.setTextColor(color);
    }

    public void setTime(long time) {
        // Times are in milliseconds; the difference is cut to whole seconds and clamped at 0, so a
        // past end time shows 00:00:00. Example: an end 3,725,000 ms after server time gives 3725.
        remainTime = Math.max(0, (time - ServerTimeUtil.getServerTime()) / 1000);

        updateDisplay();
    }

    private void updateDisplay() {
        // 3725 s splits into h = 1, m = 3725 % 3600 / 60 = 2, s = 3725 % 60 = 5, drawn as
        // 01:02:05.
        long h = remainTime / 3600;
        long m = remainTime % 3600 / 60;
        long s = remainTime % 60 / 1;

        String hText = formatTwoDigits(h);
        hour1.setText(hText.substring(0, 1));
        hour2.setText(hText.substring(1, 2));

        String mText = formatTwoDigits(m);
        minute1.setText(mText.substring(0, 1));
        minute2.setText(mText.substring(1, 2));

        String sText = formatTwoDigits(s);
        second1.setText(sText.substring(0, 1));
        second2.setText(sText.substring(1, 2));
    }

    private String formatTwoDigits(long t) {
        return String.format(Locale.CHINA, "%02d", t);
    }

    public void start() {
        Logger2.debug("BannerTimerView", "start: mRemainTime = " + remainTime);

        // With nothing left to count, any pending tick is removed instead of starting one.
        if (remainTime <= 0) {
            stop();
            return;
        }

        timerHandler.startTicking();
    }

    public void stop() {
        Logger2.debug("BannerTimerView", "stop");

        timerHandler.stopTicking();
    }

    static class TimerHandler extends Handler {

        /**
         * Held weakly so a queued tick does not keep the view alive; if the view has been
         * collected, the tick is dropped.
         */
        private WeakReference<BannerTimerView> timerView;

        TimerHandler(BannerTimerView view) {
            super(Looper.getMainLooper());
            timerView = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            BannerTimerView view = timerView.get();
            if (view == null) {
                Logger2.debug("BannerTimerView", "handleMessage: timerView == null");
                return;
            }

            // The decrement comes before drawing, so the first tick, one second after start(),
            // already shows one second less.
            view.remainTime--;

            view.updateDisplay();

            // Re-posting only while time remains ends the chain at zero without a stop() call.
            if (view.remainTime > 0) {
                sendEmptyMessageDelayed(1, 1000);
            }
        }

        void startTicking() {
            // Clearing first keeps repeated start() calls from queuing parallel ticks that would
            // count down faster.
            removeCallbacksAndMessages(null);
            sendEmptyMessageDelayed(1, 1000);
        }

        void stopTicking() {
            removeCallbacksAndMessages(null);
        }
    }
}
