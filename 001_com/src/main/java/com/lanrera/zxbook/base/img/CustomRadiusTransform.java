/*
 * Scales and crops a decoded image to the requested size, then redraws it inside a rounded
 * rectangle, optionally outlined with a stroke colour and covered with a fill colour. transform
 * runs two steps in order. cropToSize produces a bitmap of exactly outWidth by outHeight.
 * applyRoundedCorners then uses that bitmap as a shader to paint the rounded shape onto a second
 * pooled bitmap. The private fields are set only in Builder.build, and equals, hashCode and
 * updateDiskCacheKey all cover the same nine fields, so Glide's memory and disk caches keep
 * results from different settings apart.
 */
package com.lanrera.zxbook.base.img;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.bumptech.glide.util.Util;
import com.lanrera.android.log.Logger2;
import com.lanrera.zxbook.utils.ResourceUtil;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class CustomRadiusTransform extends BitmapTransformation {
    /**
     * Used by every cropToSize draw: bitmap filtering smooths the scaled image, and dithering
     * reduces banding when the target config has fewer colour bits.
     */
    private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

    /**
     * Also insets the drawn shape by half its value, so a stroke centred on the shape's edge still
     * ends at the bitmap's border.
     */
    private float strokeWidth = 0f;
    private int strokeColor;
    private int fillColor;

    /**
     * Above zero, this one radius is drawn on all corners and the four per-corner values are
     * ignored; at zero or below, the per-corner values build a path instead.
     */
    private float radius = 0f;
    private float topLeftRadius = 0f;
    private float topRightRadius = 0f;
    private float bottomLeftRadius = 0f;
    private float bottomRightRadius = 0f;
    // 2 底部对齐，0 居中，其他值顶部对齐
    private int gravity = 0;

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform,
                               int outWidth, int outHeight) {
        // The cropped bitmap always has the output size, either as a new pooled copy or as the
        // input itself when it already matches, so the rounding step can size its output from it.
        Bitmap bitmap = cropToSize(pool, toTransform, outWidth, outHeight, gravity);
        return applyRoundedCorners(pool, bitmap);
    }

    /**
     * Scales the input, keeping its aspect ratio, so it fully covers newWidth x newHeight, and
     * draws it into a pooled bitmap of that size; whatever overflows on one axis is cut off.
     */
    private Bitmap cropToSize(@NonNull BitmapPool pool, @NonNull Bitmap inBitmap, int newWidth, int newHeight, int gravity) {
        int width = inBitmap.getWidth();
        int height = inBitmap.getHeight();

        // When the size already matches, no copy is made and the input goes straight to rounding.
        if (width == newWidth && height == newHeight) {
            return inBitmap;
        }
        float scale = 1f;
        float dx = 0f, dy = 0f;
        // Compares aspect ratios by cross-multiplying instead of dividing; this is true when the
        // input is relatively wider than the target, so height sets the scale and the overflow is
        // horizontal and centred. Example: 200x100 into 100x100 gives 20000 > 10000, so scale is 1
        // and dx is -50, trimming 50 pixels from each side.
        if (width * newHeight > height * newWidth) {
            scale = 1f * newHeight / height;
            dx = (newWidth - width * scale) / 2;
        } else {
            // The input is relatively taller, so width sets the scale, and only here does gravity
            // shift the image vertically. Example: 100x300 into 100x100 gives scale 1 and 200
            // pixels of overflow, so dy is -200 for value 2, -100 for value 0, and stays 0
            // otherwise.
            scale = 1f * newWidth / width;
            if (gravity == 2) {
                dy = newHeight - height * scale;
            } else if (gravity == 0) {
                dy = (newHeight - height * scale) / 2;
            }
        }
        // The scale is set before the translate is posted, so dx and dy are measured in output
        // pixels.
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(dx, dy);

        // getConfig can return null, so ARGB_8888 is used in that case to give pool.get a concrete
        // config.
        Bitmap toReuse = pool.get(newWidth, newHeight, inBitmap.getConfig() == null ? Bitmap.Config.ARGB_8888 : inBitmap.getConfig());
        // Copies the input's alpha flag onto the reused bitmap so transparency is kept.
        TransformationUtils.setAlpha(inBitmap, toReuse);
        Canvas canvas = new Canvas(toReuse);
        canvas.drawBitmap(inBitmap, matrix, paint);
        return toReuse;
    }

    /**
     * Paints the cropped bitmap through a BitmapShader into a new ARGB_8888 pooled bitmap of the
     * same size, limited to either the uniform rounded rectangle or the per-corner path. It then
     * draws the optional stroke and fill over the image, using the same shape.
     */
    private Bitmap applyRoundedCorners(@NonNull BitmapPool pool, Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // This half-stroke inset is applied to both shapes; for a strokeWidth of 4, the shape
        // spans from 2 to width minus 2.
        float strokeOffset = strokeWidth / 2f;
        Bitmap bmp = pool.get(width, height, Bitmap.Config.ARGB_8888);
        //创建一个Canvas用来绘制一个圆角的Bitmap
        Canvas c = new Canvas(bmp);
        Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setStrokeWidth(strokeWidth);

        Path path = null;
        RectF roundRect = null;
        // If building the shape throws, the warning is logged and the output bitmap is returned
        // with nothing drawn on it, instead of failing the load.
        try {
            if (this.radius > 0) {
                roundRect = new RectF(strokeWidth / 2, strokeWidth / 2, width - strokeWidth / 2, height - strokeWidth / 2);
            } else {
                path = createRoundRectPath(width, height, strokeOffset);
            }
        } catch (Exception e) {
            Logger2.logWarn("GlideCustomRadiusTransform", e);
            return bmp;
        }

        // FILL_AND_STROKE at the stroke width makes the image reach past the inset edge by half a
        // stroke, so it extends to the bitmap's border.
        maskPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        //使用源bitmap的颜色作为要绘制图形的颜色
        maskPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        //在image的所有四个角绘制四个圆角
        if (this.radius > 0) {
            c.drawRoundRect(roundRect, radius, radius, maskPaint);
        } else if (path != null) {
            c.drawPath(path, maskPaint);
        }

        // The border is drawn only when the width is positive and the colour value is non-zero;
        // the shader and xfermode are cleared so the border paints as a plain colour over the
        // image edge.
        if (strokeWidth > 0 && strokeColor != 0) {
            maskPaint.setColor(ResourceUtil.getColor3(strokeColor));
            maskPaint.setStyle(Paint.Style.STROKE);
            maskPaint.setXfermode(null);
            maskPaint.setShader(null);
            if (this.radius > 0) {
                c.drawRoundRect(roundRect, radius, radius, maskPaint);
            } else if (path != null) {
                c.drawPath(path, maskPaint);
            }
        }

        // Only a positive fillColor value draws; the solid fill is painted over the image inside
        // the same shape.
        if (fillColor > 0) {
            Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            fillPaint.setColor(ResourceUtil.getColor3(fillColor));
            fillPaint.setStyle(Paint.Style.FILL);
            if (this.radius > 0) {
                c.drawRoundRect(roundRect, radius, radius, fillPaint);
            } else if (path != null) {
                c.drawPath(path, fillPaint);
            }
        }
        return bmp;
    }

    /**
     * Builds a clockwise path for the inset rectangle with one radius per corner; addRoundRect
     * takes x/y radius pairs in the order top-left, top-right, bottom-right, bottom-left, which is
     * why each value appears twice.
     */
    private Path createRoundRectPath(int width, int height, float strokeOffset) {
        Path path = new Path();
        // pathRect is local to each call, so each call sets all four edges.
        RectF pathRect = new RectF();
        pathRect.left = strokeOffset;
        pathRect.top = strokeOffset;
        pathRect.right = width - strokeOffset;
        pathRect.bottom = height - strokeOffset;
        float[] array = {topLeftRadius, topLeftRadius, topRightRadius, topRightRadius, bottomRightRadius, bottomRightRadius, bottomLeftRadius, bottomLeftRadius};
        path.addRoundRect(pathRect, array, Path.Direction.CW);
        return path;
    }

    /**
     * Compares every configuration field, so Glide treats two instances as the same transformation
     * only when all settings match; keep it in step with hashCode and updateDiskCacheKey.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof CustomRadiusTransform) {
            CustomRadiusTransform other = (CustomRadiusTransform) o;
            return other.strokeWidth == strokeWidth
                    && other.strokeColor == strokeColor
                    && other.fillColor == fillColor
                    && other.radius == radius
                    && other.topLeftRadius == topLeftRadius
                    && other.topRightRadius == topRightRadius
                    && other.bottomLeftRadius == bottomLeftRadius
                    && other.bottomRightRadius == bottomRightRadius
                    && other.gravity == gravity;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Chains Glide's Util.hashCode over the same fields as equals, and finishes with a
        // constant string so this type hashes apart from other types that have equal field values.
        int result = Util.hashCode(strokeWidth);
        result = Util.hashCode(strokeColor, result);
        result = Util.hashCode(fillColor, result);
        result = Util.hashCode(radius, result);
        result = Util.hashCode(topLeftRadius, result);
        result = Util.hashCode(topRightRadius, result);
        result = Util.hashCode(bottomLeftRadius, result);
        result = Util.hashCode(bottomRightRadius, result);
        result = Util.hashCode(gravity, result);
        return Util.hashCode("GlideCustomRadiusTransform", result);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Writes a constant key string, then each field as four big-endian bytes; a new field left
        // out here would give different settings the same disk cache entry.
        messageDigest.update("GlideCustomRadiusTransform".getBytes());
        messageDigest.update(ByteBuffer.allocate(4).putFloat(strokeWidth).array());
        messageDigest.update(ByteBuffer.allocate(4).putInt(strokeColor).array());
        messageDigest.update(ByteBuffer.allocate(4).putInt(fillColor).array());
        messageDigest.update(ByteBuffer.allocate(4).putFloat(radius).array());
        messageDigest.update(ByteBuffer.allocate(4).putFloat(topLeftRadius).array());
        messageDigest.update(ByteBuffer.allocate(4).putFloat(topRightRadius).array());
        messageDigest.update(ByteBuffer.allocate(4).putFloat(bottomLeftRadius).array());
        messageDigest.update(ByteBuffer.allocate(4).putFloat(bottomRightRadius).array());
        messageDigest.update(ByteBuffer.allocate(4).putInt(gravity).array());
    }

    /**
     * Fluent builder whose setters store a value and return this; build copies every field into a
     * new transform, and any value never set stays zero.
     */
    public static class Builder {
        private float strokeWidth = 0f;
        private int strokeColor;
        private int fillColor;

        private float radius = 0f;
        private float topLeftRadius = 0f;
        private float topRightRadius = 0f;
        private float bottomLeftRadius = 0f;
        private float bottomRightRadius = 0f;
        private int gravity = 0;

        public Builder setStrokeWidth(float strokeWidth) {
            this.strokeWidth = strokeWidth;
            return this;
        }

        public Builder setStrokeColor(int strokeColor) {
            this.strokeColor = strokeColor;
            return this;
        }

        public Builder setFillColor(int fillColor) {
            this.fillColor = fillColor;
            return this;
        }

        public Builder setRadius(float radius) {
            this.radius = radius;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public CustomRadiusTransform build() {
            CustomRadiusTransform transform = new CustomRadiusTransform();
            transform.strokeColor = this.strokeColor;
            transform.fillColor = this.fillColor;
            transform.strokeWidth = this.strokeWidth;
            transform.radius = this.radius;
            transform.topLeftRadius = this.topLeftRadius;
            transform.topRightRadius = this.topRightRadius;
            transform.bottomLeftRadius = this.bottomLeftRadius;
            transform.bottomRightRadius = this.bottomRightRadius;
            transform.gravity = this.gravity;
            return transform;
        }
    }
}
