/*
 * Image view that pauses an animated WebP drawable when its window loses focus and restarts it
 * when focus returns, but only if it was running when paused. On detach it destroys that drawable
 * and clears the image, so the view needs a new image if it is attached again.
 */
package com.lanrera.zxbook.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.rastermill.FrameSequenceDrawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class WebPImageView extends AppCompatImageView {
    /**
     * Whether to restart the animated WebP on focus event if it was animating when losing focus.
     */
    private boolean resumeOnFocus = false;

    public WebPImageView(Context context) {
        this(context, null /*attrs*/);
    }

    public WebPImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0 /*defStyleAttr*/);
    }

    public WebPImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        Drawable drawable = getDrawable();
        if (drawable instanceof FrameSequenceDrawable) {
            FrameSequenceDrawable frameSequenceDrawable = (FrameSequenceDrawable) drawable;
            boolean isRunning = frameSequenceDrawable.isRunning();

            // resumeOnFocus records that this view did the pausing, so an animation stopped
            // elsewhere stays stopped.
            if (hasFocus) {
                if (resumeOnFocus) {
                    frameSequenceDrawable.start();
                    resumeOnFocus = false;
                }
            } else {
                if (isRunning) {
                    frameSequenceDrawable.stop();
                    resumeOnFocus = true;
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        Drawable drawable = getDrawable();
        // Releases the frame sequence on detach; clearing the image keeps the destroyed drawable
        // from being drawn or restarted.
        if (drawable instanceof FrameSequenceDrawable) {
            ((FrameSequenceDrawable) drawable).destroy();
            setImageDrawable(null);
        }
    }
}
