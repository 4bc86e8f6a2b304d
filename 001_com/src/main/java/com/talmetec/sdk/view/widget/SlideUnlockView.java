/*
 * A SeekBar with range 0–100 that listens to itself. It passes each user-caused progress to
 * onProgress as a percent. On release it calls onUnlock if the thumb reached 100, and otherwise
 * puts the thumb back to 0.
 */
package com.talmetec.sdk.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A slider to push all the way to the right; let go before the end, it slides back.
 */
public class SlideUnlockView extends SeekBar implements SeekBar.OnSeekBarChangeListener {
    private SlideUnlockCallBack callBack;

    public interface SlideUnlockCallBack {
        void onUnlock();

        void onProgress(int percent);
    }

    public SlideUnlockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A max of 100 makes progress a percent.
        setMax(100);
        setOnSeekBarChangeListener(this);
    }

    public void setCallBack(SlideUnlockCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The fromUser check keeps the setProgress(0) snap-back from being reported as progress.
        if (callBack != null && fromUser) {
            callBack.onProgress(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Example: released at 99, the thumb snaps to 0; at 100, onUnlock runs and progress stays
        // at 100.
        if (getProgress() >= getMax()) {
            if (callBack != null) {
                callBack.onUnlock();
            }
        } else {
            setProgress(0);
        }
    }
}
