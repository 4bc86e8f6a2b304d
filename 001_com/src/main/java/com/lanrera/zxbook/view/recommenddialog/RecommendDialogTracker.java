/*
 * Keeps one global flag that the recommend dialog sets while it exists, so RecommendDialogHelper
 * can skip loading a second one.
 */
package com.lanrera.zxbook.view.recommenddialog;

import com.lanrera.android.log.Logger2;

public class RecommendDialogTracker {
    /**
     * Static and unsynchronised, so callers read and write it only from the UI thread.
     */
    private static boolean showing;

    public static void onDialogCreate() {
        Logger2.debug("RecommendDialogTracker", "onDialogCreate");
        showing = true;
    }

    public static void onDialogDestroy() {
        Logger2.debug("RecommendDialogTracker", "onDialogDestroy");
        showing = false;
    }

    public static boolean isShowing() {
        return showing;
    }
}
