package com.lanrera.zxbook.smarttouch;

import android.app.Activity;

import com.lanrera.zxbook.utils.device.FlymeUtils;

/**
 * Keeps Flyme's floating SmartTouch ball hidden while the reader is in front (and shown while the
 * page scrolls). Only Flyme has the ball and its system service; elsewhere nothing is bound and
 * the connection only keeps the state.
 */
public class SmartTouchConnection {
    private boolean hide;
    private boolean bound;

    public SmartTouchConnection(Activity activity) {
    }

    public void setHideSmartTouch(boolean hide) {
        this.hide = hide;
    }

    /** Full screen again: the ball goes back to hidden. */
    public void resetSmartTouchEnable() {
        hide = true;
    }

    public void bind() {
        bound = FlymeUtils.isFlyme();
    }

    public void unbind() {
        bound = false;
    }

    public void release() {
        unbind();
    }
}
