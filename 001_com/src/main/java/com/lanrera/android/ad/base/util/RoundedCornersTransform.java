package com.lanrera.android.ad.base.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.d.a.e;
import com.bumptech.glide.load.d.a.u;

import java.security.MessageDigest;

public class RoundedCornersTransform extends e {
    public float radius = 0f;

    /**
     * The radius is kept in pixels. For example, 8 dp at density 3.0 gives 24 px. It uses the
     * system display metrics rather than the given context.
     */
    public RoundedCornersTransform(Context context, int dpRadius) {
        float scale = Resources.getSystem().getDisplayMetrics().density;
        radius = dpRadius * scale;
    }


    @Override
    protected Bitmap a(com.bumptech.glide.load.b.a.e pool, Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap bitmap = u.a(pool, toTransform, outWidth, outHeight);
        return roundCorners(pool, bitmap);
    }

    @Override
    public void a(MessageDigest messageDigest) {

    }

    /**
     * A null input yields null.
     */
    private Bitmap roundCorners(com.bumptech.glide.load.b.a.e pool, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // If nothing comes back from the pool, a new bitmap of the same size is created.
        Bitmap result = pool.a(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // CLAMP maps the source pixels one to one onto the same-sized rectangle, so only the
        // corners are cut away.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // Anti-aliasing smooths the curved corner edges.
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return result;
    }
}
