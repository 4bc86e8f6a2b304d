/*
 * Glide bitmap transformation that center-crops an image to the target size and then draws it
 * inside a rounded rectangle. The corner radius is fixed in pixels at construction and feeds the
 * cache key, equals and hashCode, so Glide caches and compares transforms by their radius.
 */
package com.lanrera.android.ad.base.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

public class RoundedCornersTransform extends BitmapTransformation {
    /**
     * Corner radius in pixels.
     */
    public float radius = 0f;

    public RoundedCornersTransform(Context context, int dpRadius) {
        // Uses the system display density. Example: dpRadius 8 at density 2.0 gives a radius of 16
        // px.
        float scale = Resources.getSystem().getDisplayMetrics().density;
        radius = dpRadius * scale;
    }


    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Cropping first makes the bitmap match the output size, so the rounded rectangle spans
        // the whole visible image.
        Bitmap bitmap = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        return roundCorners(pool, bitmap);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Including the radius keeps cached results for different radii apart on disk.
        messageDigest.update(("RoundedCornersTransform" + radius).getBytes());
    }

    @Override
    public boolean equals(Object o) {
        // Two transforms are equal only when their radii match exactly, which agrees with the
        // cache key and hashCode.
        return o instanceof RoundedCornersTransform && ((RoundedCornersTransform) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return Float.floatToIntBits(radius);
    }

    private Bitmap roundCorners(BitmapPool pool, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // Asks the pool for an ARGB_8888 bitmap so the corners can hold transparency, and
        // allocates a new one if the pool returns none.
        Bitmap result = pool.get(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // The shader paints the source pixels wherever the shape is drawn; CLAMP matters only at
        // edges, since the shape matches the bitmap's size.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, bitmap.getWidth(), bitmap.getHeight());
        // Only the rounded rectangle is drawn, so the corner pixels outside it keep whatever the
        // result bitmap already held.
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return result;
    }
}
