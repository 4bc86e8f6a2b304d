/*
 * Center-crops the image to the requested size, then draws it into a bitmap of the same size
 * limited to a rounded rectangle with one radius on all four corners. The radius is given in dp
 * and converted to pixels once, in the constructor. updateDiskCacheKey combines the class name
 * with that pixel value, so each radius gets its own disk cache entries.
 */
package com.lanrera.zxbook.base.img;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

/****************************************************************
 * <b>类描述：</b> 圆角设置<br>
 * ****************************************************************<br>
 */


public class RoundedCornersTransform extends BitmapTransformation {
    public float radius = 0f;

    /**
     * @param radius dp
     */
    public RoundedCornersTransform(Context context, int radius) {
        // Converts dp to pixels with the system display density; for example, 8 dp at density 2.0
        // gives 16 px.
        this.radius = radius * Resources.getSystem().getDisplayMetrics().density;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // centerCrop scales the image to cover outWidth x outHeight and trims the overflow evenly
        // from both sides.
        Bitmap bitmap = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        return roundBitmap(pool, bitmap);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update((getClass().getName() + radius).getBytes(Key.CHARSET));
    }

    private Bitmap roundBitmap(BitmapPool pool, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        // Falls back to createBitmap when the pool yields null, so there is always a target to
        // draw on.
        Bitmap output = pool.get(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        if (output == null) {
            output = Bitmap.createBitmap(bitmap.getWidth(),
                    bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();

        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);
        // The shader paints source pixels only inside the rounded rectangle, leaving the corners
        // unpainted in the ARGB_8888 output; anti-aliasing smooths the curved edges.
        canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);

        return output;
    }
}
