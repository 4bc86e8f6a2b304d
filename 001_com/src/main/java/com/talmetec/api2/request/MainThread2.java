/*
 * Holds two process-wide singletons for the own-server ad code. One is a Handler bound to the main
 * Looper, for posting work to the UI thread. The other is a Volley ImageLoader cache of bitmaps
 * keyed by URL.
 */
package com.talmetec.api2.request;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * The main-thread handler and the image memory cache of the own-server ads.
 */
public class MainThread2 {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static final ImageLoader.ImageCache IMAGE_CACHE = new ImageLoader.ImageCache() {
        // sizeOf is not overridden, so this LruCache counts entries, not bytes. At most eight
        // bitmaps stay, and a ninth put evicts the least recently used one.
        private final LruCache<String, Bitmap> cache = new LruCache<>(8);

        @Override
        public Bitmap getBitmap(String url) {
            return cache.get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            cache.put(url, bitmap);
        }
    };

    public static Handler getHandler() {
        return HANDLER;
    }

    public static ImageLoader.ImageCache getImageCache() {
        return IMAGE_CACHE;
    }
}
