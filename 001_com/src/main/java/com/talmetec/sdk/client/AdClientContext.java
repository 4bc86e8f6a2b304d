/*
 * Static holder of the SDK's context and screen height, set by init, plus two helpers that act on
 * an AdRequest. init keeps the application context when there is one, otherwise the context given,
 * and reads the display height from it.
 */
package com.talmetec.sdk.client;

import android.content.Context;

/**
 * The application context and screen size the SDK runs with.
 */
public class AdClientContext {
    private static Context clientContext;
    public static int displayHeight;

    public static void init(Context context) {
        clientContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        displayHeight = clientContext.getResources().getDisplayMetrics().heightPixels;
    }

    public static Context getClientContext() {
        return clientContext;
    }

    /**
     * Returns the same field as getClientContext. Both return null until init runs.
     */
    public static Context findAvailableContext() {
        return clientContext;
    }

    public static void simpleRecycle(AdRequest adRequest) {
        if (adRequest != null) {
            adRequest.recycle();
        }
    }

    public static void resetAdRequestCount(AdRequest adRequest, int count) {
        // Writes the package-private count directly. Unlike simpleRecycle, this method needs a
        // non-null request.
        adRequest.adRequestCount = count;
    }
}
