/*
 * Each instance starts its own HandlerThread when created and posts work through a Handler on that
 * thread's looper. The thread keeps running until quit is called.
 */
package com.talmetec.sdk.common.http.toolbox;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * A thread of its own for one image load.
 */
public class ImageHandlerThread {
    private final HandlerThread thread;
    private final Handler handler;

    private ImageHandlerThread() {
        thread = new HandlerThread("sdk-image");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static ImageHandlerThread create() {
        return new ImageHandlerThread();
    }

    public Handler getHandler() {
        return handler;
    }

    public void quit() {
        // quitSafely lets messages that are already due finish before the looper stops.
        thread.quitSafely();
    }
}
