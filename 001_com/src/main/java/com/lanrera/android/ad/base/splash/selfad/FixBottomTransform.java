/*
 * Scales a bitmap to fill Glide's requested size while keeping its aspect ratio. An image wider
 * than the target is centred and cropped evenly at both sides. Otherwise it is matched to the
 * width and aligned to the bottom, so any overflow is cut from the top. transform hands off to
 * fitBottom, which builds a scale-then-translate matrix and draws the source into a bitmap taken
 * from the pool.
 */
package com.lanrera.android.ad.base.splash.selfad;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

public class FixBottomTransform extends BitmapTransformation {
    private Paint paint;
    public FixBottomTransform() {
        paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return fitBottom(pool, toTransform, outWidth, outHeight);
    }

    private Bitmap fitBottom(@NonNull BitmapPool pool, @NonNull Bitmap bitmap, int outWidth, int outHeight) {
        int bmpWidth = bitmap.getWidth();
        int bmpHeight = bitmap.getHeight();

        // An exact size match returns the input bitmap itself, without drawing.
        if (bmpWidth == outWidth && bmpHeight == outHeight) {
            return bitmap;
        }

        float scale;
        float dy = 0;
        float dx = 0;
        // Compares aspect ratios without division. Source 400x100 into 200x200: 80000 > 20000, so
        // scale = 2 and dx = (200 - 800) / 2 = -300, which is centred. Source 100x200 into
        // 200x200: 20000 is not greater than 40000, so scale = 2 and dy = 200 - 400 = -200, which
        // shows the bottom half.
        if (bmpWidth * outHeight > bmpHeight * outWidth) {
            scale = (float) outHeight * 1.0f / (float) bmpHeight;
            dx = (outWidth - bmpWidth * scale) / 2.0f;
        } else {
            scale = (float) outWidth * 1.0f / (float) bmpWidth;
            dy = (outHeight  - bmpHeight * scale);
        }

        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(dx, dy);

        Bitmap.Config config =
                bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap result = pool.get(outWidth, outHeight, config);
        TransformationUtils.setAlpha(bitmap, result);

        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bitmap, matrix, paint);
        return result;
    }

    @Override
    public int hashCode() {
        return "GlideFixBottomTransform".hashCode();
    }

    /**
     * Every instance is equal to every other and hashes and digests the same constant string, so
     * Glide treats them as one cache key.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof FixBottomTransform;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update("GlideFixBottomTransform".getBytes());
    }
}
