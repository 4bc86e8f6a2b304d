/*
 * Holds one process-wide cover bitmap, loaded synchronously through Glide on a worker thread and
 * readable from any thread. loadCover skips the work when the same URL is already loaded.
 * Otherwise it blocks until Glide returns a center-cropped bitmap sized from two dimension
 * resources, and on failure the cover becomes null. recycle clears the shared reference before
 * recycling so getCover stops returning that bitmap.
 */
package com.lanrera.zxbook.reader.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.AppHelper;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.utils.ResourceUtil;

public class CoverImageManager {
    private static final CoverImageManager sInstance = new CoverImageManager();

    public static CoverImageManager getInstance() {
        return sInstance;
    }

    private CoverImageManager() {
    }

    /**
     * Volatile so that getCover and recycle, which are not synchronized, see the latest values
     * written by loadCover.
     */
    private volatile Bitmap cover;
    private volatile String coverUrl;

    @Nullable
    public Bitmap getCover() {
        return cover;
    }


    @WorkerThread
    public synchronized void loadCover(String url) {
        // A repeated URL is reloaded only if the cover is null, as after a failed load or a
        // recycle.
        if (TextUtils.equals(coverUrl, url) && cover != null) {
            return;
        }
        // Recorded before loading, so a failure leaves this URL set with a null cover, which the
        // check above treats as not loaded.
        coverUrl = url;
        long timeStamp = SystemClock.elapsedRealtime();
        Context context = AppHelper.getContext();
        try {
            RequestOptions options = new RequestOptions().centerCrop();
            int width = ResourceUtil.getDimensionPixelSize(R.dimen.distance_132);
            int height = ResourceUtil.getDimensionPixelSize(R.dimen.distance_182);
            cover = Glide.with(context)
                    .asBitmap()
                    .load(url)
                    .apply(options)
                    .submit(width, height)
                    .get();
        } catch (Exception e) {
            Logger2.error("CoverImageManager", "loadBitmap error", e);
            cover = null;
        } finally {
            Logger2.debug("CoverImageManager", "loadBitmap: time = " + (SystemClock.elapsedRealtime() - timeStamp));
        }
    }

    public void recycle() {
        Bitmap bitmap = cover;
        if (bitmap != null) {
            cover = null;
            bitmap.recycle();
        }
    }

}
