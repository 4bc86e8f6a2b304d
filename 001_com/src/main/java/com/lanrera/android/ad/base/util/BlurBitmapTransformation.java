/*
 * Blurs images as a transformation for the Glide image library. The source bitmap is first drawn
 * at reduced size, then the smaller copy is passed on with the radius for the blur itself. equals,
 * hashCode and the disk cache key all depend only on radius and sampling, so two instances with
 * the same settings count as the same transformation.
 */
package com.lanrera.android.ad.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.b.a.e;

import java.security.MessageDigest;

/**
 * Glide 模糊变换
 */
@Keep
public class BlurBitmapTransformation extends b.a.a.a.a_2 {

    private static final String ID = "BlurBitmapTransformation.1";
    private static int MAX_RADIUS = 25;
    private static int DEFAULT_DOWN_SAMPLING = 1;
    private static final int VERSION = 1;

    /**
     * Blur radius; the no-argument constructor uses 25.
     */
    private int radius;
    /**
     * Factor the image is shrunk by before blurring; it must not be zero, or the integer division
     * in transform throws ArithmeticException.
     */
    private int sampling;

    public BlurBitmapTransformation() {
        this(MAX_RADIUS, DEFAULT_DOWN_SAMPLING);
    }

    public BlurBitmapTransformation(int radius) {
        this(radius, DEFAULT_DOWN_SAMPLING);
    }

    public BlurBitmapTransformation(int radius, int sampling) {
        this.radius = radius;
        this.sampling = sampling;
    }

    @Override
    protected Bitmap transform(@NonNull Context context, @NonNull e pool,
                               @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Target size is the source size divided by sampling, at least 1 pixel: a 1080 x 1920
        // image with sampling 4 gives 270 x 480, and with sampling 1 it keeps full size.
        Bitmap bitmap = pool.a(
                Math.max(1, toTransform.getWidth() / sampling),
                Math.max(1, toTransform.getHeight() / sampling), Bitmap.Config.RGB_565);

        Canvas canvas = new Canvas(bitmap);
        // Scaling the canvas by 1/sampling fits the full-size source into the smaller bitmap, and
        // the filter flag smooths the shrink.
        canvas.scale(1 / (float) sampling, 1 / (float) sampling);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(toTransform, 0, 0, paint);
        return b.a.a.a.a.a_2.a(bitmap, radius, true);
    }

    @Override
    public String toString() {
        return "BlurTransformation(radius=" + radius + ", sampling=" + sampling + ")";
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof BlurBitmapTransformation) {
            BlurBitmapTransformation other = (BlurBitmapTransformation) o;
            return other.radius == radius && other.sampling == sampling;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Example: radius 25 and sampling 1 add 25000 + 10 to the ID hash.
        return ID.hashCode() + radius * 1000 + sampling * 10;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The key is ID, radius and sampling joined as text, so radius 25 with sampling 1 gives
        // "BlurBitmapTransformation.125".
        messageDigest.update((ID + radius + sampling).getBytes(a));
    }

}
