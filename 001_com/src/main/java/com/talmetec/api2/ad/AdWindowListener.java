/*
 * Receives window visibility, attach, detach and draw events from an ad's host view. EMPTY ignores
 * all four events and is set in place of a real listener when one must be detached without leaving
 * null.
 */
package com.talmetec.api2.ad;

import android.graphics.Canvas;

public interface AdWindowListener {
    AdWindowListener EMPTY = new AdWindowListener() {

        @Override
        public void onWindowVisibilityChanged(int visibility) {

        }

        @Override
        public void onDraw(Canvas canvas) {

        }

        @Override
        public void onAttachedToWindow() {

        }

        @Override
        public void onDetachedFromWindow() {

        }
    };


    void onWindowVisibilityChanged(int visibility);

    void onDraw(Canvas canvas);

    void onAttachedToWindow();

    void onDetachedFromWindow();
}
