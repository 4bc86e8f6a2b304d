/*
 * Runs a repeating idle timeout on the main looper. scheduleIdle restarts a single 15-second
 * message with what 1. When it fires, the reader view's touch state is reset and page-turn end is
 * signalled unless auto reading or speaking is on, and then the timer re-arms itself. release
 * removes the pending message and drops the view, so a message already being handled does nothing.
 */
package com.lanrera.zxbook.reader.render;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lanrera.zxbook.reader.animation.ReaderView;
import com.lanrera.zxbook.reader.config.ReadingConfig;

public class IdleTimerHandler implements Handler.Callback {

    private ReaderView listener;
    private Handler handler;

    public IdleTimerHandler(ReaderView listener) {
        this.listener = listener;
        this.handler = new Handler(Looper.getMainLooper(), this);
    }

    public void scheduleIdle() {
        if (handler.hasMessages(1)) {
            handler.removeMessages(1);
        }
        // Removing the message first keeps at most one pending, so each call restarts the full
        // 15000 ms countdown.
        handler.sendEmptyMessageDelayed(1, 15000);
    }

    public void cancelIdle() {
        handler.removeMessages(1);
    }

    public void release() {
        handler.removeMessages(1);
        listener = null;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (listener == null) {
            return true;
        }
        if (msg.what == 1) {
            // 如果自动运行或者朗读，闲时不重置手势
            if (!ReadingConfig.getInstance().isAutoReading() && !ReadingConfig.getInstance().isSpeaking()) {
                listener.resetTouch();
                listener.onPageTurnEnd();
            }
            scheduleIdle();
        }
        return true;
    }
}
