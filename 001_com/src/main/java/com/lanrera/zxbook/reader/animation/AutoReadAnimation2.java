package com.lanrera.zxbook.reader.animation;

/**
 * A page animation that can also turn pages by itself at the auto-read speed.
 */
public interface AutoReadAnimation2 extends ReaderAnimation {
    void autoRead(boolean start, int speed);

    void pause();

    void resume();

    void changeSpeed(boolean accelerate);

    void onCancel();
}
