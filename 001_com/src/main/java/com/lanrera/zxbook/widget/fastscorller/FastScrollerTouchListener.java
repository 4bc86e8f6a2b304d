/*
 * Passes each touch to the scroller, which turns it into a progress value, then scrolls the
 * scroller to that progress with true as the second argument; the event is always reported as
 * consumed.
 */
package com.lanrera.zxbook.widget.fastscorller;

import android.view.MotionEvent;
import android.view.View;

class FastScrollerTouchListener implements View.OnTouchListener {

    private final FastScrollerBase scroller;

    public FastScrollerTouchListener(FastScrollerBase scroller) {
        this.scroller = scroller;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final float touchProgress = scroller.calculateTouchProgress(event);
        scroller.scrollToProgress(touchProgress, true);
        return true;
    }
}
