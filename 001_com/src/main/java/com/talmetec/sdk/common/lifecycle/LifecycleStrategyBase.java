/*
 * The flag is volatile, so a recycle on one thread is seen by isRecycled on another. recycle
 * always returns true.
 */
package com.talmetec.sdk.common.lifecycle;

/**
 * Remembers whether it was recycled.
 */
public class LifecycleStrategyBase implements IRecycler {
    private volatile boolean recycled;

    @Override
    public boolean recycle() {
        recycled = true;
        return true;
    }

    @Override
    public boolean isRecycled() {
        return recycled;
    }
}
