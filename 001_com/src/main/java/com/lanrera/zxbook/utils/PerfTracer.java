/*
 * The constructor and start both reset the two clocks. Each mark logs the time since the previous
 * mark and moves that point forward. finish logs the time since start.
 */
package com.lanrera.zxbook.utils;

import com.lanrera.android.log.Logger2;

/** Logs how long each step of a piece of work took (debug log). */
public class PerfTracer {
    private final String tag;
    private final String name;
    private long start;
    private long last;

    public PerfTracer(String tag, String name) {
        this.tag = tag;
        this.name = name;
        start = last = System.nanoTime();
    }

    public void start() {
        start = last = System.nanoTime();
    }

    public void mark(String step) {
        long now = System.nanoTime();
        // Nanoseconds divided by 1000 give whole microseconds, so 2,500,000 ns logs as 2500 us.
        Logger2.debug(tag, name + " " + step + ": " + (now - last) / 1000 + " us");
        last = now;
    }

    /**
     * Does not reset the clocks, so later marks still count from the last mark.
     */
    public void finish() {
        Logger2.debug(tag, name + " total: " + (System.nanoTime() - start) / 1000 + " us");
    }
}
