/*
 * Keeps one screen-sized bitmap per page position plus a spare, and repaints an entry on request
 * only when it is dirty. A pre-draw first paints a background and loading text into the entry on
 * the main thread. A task on a dedicated handler thread then renders the page into the spare and
 * posts a swap back to the main thread. Turning pages rotates the three entries in the map rather
 * than redrawing them.
 */
package com.lanrera.zxbook.reader.animation;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.annotation.MainThread;

import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.render.PagePosition;
import com.lanrera.zxbook.reader.render.ReaderDrawHelper;

import java.util.HashMap;
import java.util.Map;

public final class PageBitmapCache implements BitmapProvider {

    /**
     * Filled lazily by getOrCreateEntry, and each entry owns one bitmap of the current view size;
     * at ARGB_8888 a 1080x1920 page takes 1080*1920*4 = 8,294,400 bytes.
     */
    private Map<PagePosition, BitmapEntry> pageEntries = new HashMap<>(3);
    private final ReaderView view;
    private PreDrawTask preDrawTask;
    private Handler preDrawHandler;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private int viewWidth;
    private int viewHeight;

    /**
     * Written by the pre-draw thread when first allocated and by the main thread on swap or
     * resize, hence volatile; after a swap it holds the entry's previous bitmap for reuse.
     */
    private volatile Bitmap spareBitmap;

    public PageBitmapCache(ReaderView view) {
        this.view = view;
        HandlerThread thread = new HandlerThread("PreDraw");
        thread.start();
        preDrawHandler = new Handler(thread.getLooper());
        viewWidth = ReadingConfig.getInstance().getScreenWidthPixels();
        viewHeight = ReadingConfig.getInstance().getScreenHeightPixels();
    }

    @Override
    public void setSize(int width, int height) {
        // Only a real size change drops the entries and spare, so the next access allocates
        // bitmaps at the new size.
        if (viewWidth != width || viewHeight != height) {
            viewWidth = width;
            viewHeight = height;
            pageEntries.clear();
            spareBitmap = null;
        }
    }

    @MainThread
    @Override
    public void preDraw(PagePosition position) {
        BitmapEntry entry = getOrCreateEntry(position);
        Bitmap bitmap = entry.bitmap;
        // Placeholder content is drawn synchronously, so the entry shows a loading state until the
        // background task's swap replaces its bitmap.
        view.preparePage(position);
        ReaderDrawHelper.getInstance().drawBackground(bitmap);
        ReaderDrawHelper.getInstance().drawLoadingText(bitmap);
        // Cleared so getBitmap does not paint over the placeholder before the swap arrives.
        entry.dirty = false;
        schedulePreDraw(position, entry);
    }

    private void schedulePreDraw(PagePosition position, BitmapEntry entry) {
        // Cancelling first keeps at most one pending task, which the swap check relies on.
        cancelPreDraw();
        preDrawTask = new PreDrawTask(position, entry);
        preDrawHandler.post(preDrawTask);
    }

    private void swapBitmap(BitmapEntry entry, PreDrawTask task) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A newer task draws into the spare, so a replaced task's swap is dropped.
                if (task != preDrawTask) return;
                Bitmap temp = entry.bitmap;
                entry.bitmap = spareBitmap;
                spareBitmap = temp;
            }
        });
    }

    @Override
    public void cancelPreDraw() {
        if (preDrawTask != null) {
            // The flag stops a task that is already running at its next check; removeCallbacks
            // drops it if it has not started.
            preDrawTask.cancel();
            preDrawHandler.removeCallbacks(preDrawTask);
        }
    }

    @Override
    public Bitmap getBitmap(PagePosition position) {
        BitmapEntry entry = getOrCreateEntry(position);
        Bitmap bitmap = entry.bitmap;
        // A dirty entry is repainted on the caller's thread before it is returned; a clean one is
        // returned unchanged.
        if (entry.dirty) {
            ReaderDrawHelper.getInstance().drawBackground(bitmap);
            view.onBitmapDrawn(bitmap, position);
            entry.dirty = false;
        }
        return bitmap;
    }

    private BitmapEntry getOrCreateEntry(PagePosition position) {
        BitmapEntry entry = pageEntries.get(position);
        if (entry == null) {
            Bitmap bitmap;
            try {
                bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                System.gc();
                bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
            }
            entry = new BitmapEntry();
            entry.bitmap = bitmap;
            entry.dirty = true;
            pageEntries.put(position, entry);
        }
        return entry;
    }

    @Override
    public void markAllDirty() {
        getOrCreateEntry(PagePosition.CURRENT).dirty = true;
        getOrCreateEntry(PagePosition.NEXT).dirty = true;
        getOrCreateEntry(PagePosition.PREVIOUS).dirty = true;
    }

    private Bitmap getSpareBitmap() {
        if (spareBitmap == null) {
            spareBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        }
        return spareBitmap;
    }

    @Override
    public void turnPages(boolean forward) {
        BitmapEntry current = getOrCreateEntry(PagePosition.CURRENT);
        BitmapEntry next = getOrCreateEntry(PagePosition.NEXT);
        BitmapEntry previous = getOrCreateEntry(PagePosition.PREVIOUS);
        // Forward: the old NEXT becomes CURRENT, the old CURRENT becomes PREVIOUS, and the old
        // PREVIOUS is reused as the new NEXT, so only it is marked dirty; backward mirrors this
        // with the old NEXT.
        if (forward) {
            previous.dirty = true;
            pageEntries.put(PagePosition.CURRENT, next);
            pageEntries.put(PagePosition.NEXT, previous);
            pageEntries.put(PagePosition.PREVIOUS, current);
        } else {
            next.dirty = true;
            pageEntries.put(PagePosition.CURRENT, previous);
            pageEntries.put(PagePosition.NEXT, current);
            pageEntries.put(PagePosition.PREVIOUS, next);
        }
    }

    private static class BitmapEntry {
        Bitmap bitmap;
        boolean dirty;
    }

    /**
     * Runs on the PreDraw thread; cancelled is volatile because cancel comes from another thread,
     * and it is rechecked between steps so a cancelled task skips the steps still ahead.
     */
    private class PreDrawTask implements Runnable {
        PagePosition page;
        BitmapEntry entry;
        volatile boolean cancelled = false;

        public PreDrawTask(PagePosition position, BitmapEntry entry) {
            this.page = position;
            this.entry = entry;
        }

        public void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            if (cancelled) return;
            Bitmap bitmap = getSpareBitmap();
            ReaderDrawHelper.getInstance().drawBackground(bitmap);
            if (cancelled) return;
            view.onBitmapPreDrawn(bitmap, page);
            if (cancelled) return;
            swapBitmap(entry, this);
        }
    }
}
