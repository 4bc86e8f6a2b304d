package com.lanrera.zxbook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A panel over the screen; closing it (or a tap outside its content) ends the screen. */
public class ZXDrawerlayout extends FrameLayout {
    private OnFinishListener onFinishListener;

    public interface OnFinishListener {
        void onFinish();
    }

    public ZXDrawerlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnFinishListener(OnFinishListener listener) {
        onFinishListener = listener;
    }

    public void close() {
        if (onFinishListener != null) {
            onFinishListener.onFinish();
        }
    }
}
