// Stand-in for AOSP FrameSequenceDrawable: shows the first frame; start/stop only track state.
package android.support.rastermill;

import android.content.res.Resources;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;

public class FrameSequenceDrawable extends BitmapDrawable implements Animatable {
    private boolean running;

    public FrameSequenceDrawable(FrameSequence frameSequence) {
        super(Resources.getSystem(), frameSequence.firstFrame);
    }

    @Override
    public void start() {
        running = true;
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    public void destroy() {
        running = false;
    }

    /**
     * Ignored here, unlike the library, where it sets how many times the animation loops.
     */
    public void setLoopBehavior(int loopBehavior) {
    }

    public void setLoopTime(long loopTime) {
    }

    public void setVisibleRestart(boolean restart) {
    }
}
