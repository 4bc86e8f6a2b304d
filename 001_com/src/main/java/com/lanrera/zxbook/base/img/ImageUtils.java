/*
 * Static helpers that load images into views through Glide: plain, with rounded corners, with
 * placeholders, or with a shared center-crop. They also decode animated WebP into a
 * FrameSequenceDrawable for WebPImageView. Rounded-corner transforms are cached and reused,
 * RoundedCornersTransform by radius in transformsById and CustomRadiusTransform by a string key in
 * transformCache. Resource ids are turned into android.resource URIs by buildResourceUri so they
 * can follow the same URL paths. The start and stop helpers act only when the view already holds a
 * FrameSequenceDrawable, so one of the WebP loaders must have run first.
 */
package com.lanrera.zxbook.base.img;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.AnyRes;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;
import android.support.rastermill.FrameSequence;
import android.support.rastermill.FrameSequenceDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.AppHelper;
import com.lanrera.android.util.IOUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.view.WebPImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ImageUtils {

    /**
     * One RoundedCornersTransform per radius, filled lazily; getRoundBitmap, loadUrlWithTransform
     * and loadUrlWithRadius all lock on this array before reading or adding, so concurrent callers
     * share one instance per radius.
     */
    public static SparseArray<RoundedCornersTransform> transformsById = new SparseArray<>();

    /**
     * CustomRadiusTransform instances keyed by the output of buildTransformKey, so identical
     * stroke, color, gravity and radius settings reuse one transform; only loadCustomRoundedUrl
     * reads or fills it.
     */
    public static Map<String, CustomRadiusTransform> transformCache = new HashMap<>();

    /**
     * A single CenterCrop shared by loadUrlCrossFade, loadUrlCrossFadeWithPlaceholder and
     * loadResourceId through RequestOptions.bitmapTransform.
     */
    private static com.bumptech.glide.load.resource.bitmap.CenterCrop crossFadeFactory = new com.bumptech.glide.load.resource.bitmap.CenterCrop();

    static {
        // Asking for a RequestManager on the application context as the class loads sets up
        // Glide's singleton before any helper below runs.
        Glide.with(AppHelper.getContext());
    }

    public static void loadDrawable(ImageView img, @DrawableRes int resId) {
        if (img == null) return;
        // Goes through a drawable-type android.resource URI so the load shares the loadUrl path.
        loadResourceUri(img, resId, "drawable");
    }

    /**
     * Blocks the calling thread on the Glide future until the rounded bitmap is decoded, so it
     * must not run on the main thread; a null url or any load failure, interruption included,
     * gives null.
     */
    public static Bitmap getRoundBitmap(Context context, String url, int radius) {
        if (url == null) return null;

        RoundedCornersTransform transform;
        synchronized (transformsById) {
            transform = transformsById.get(radius);
            if (transform == null) {
                transform = new RoundedCornersTransform(context, radius);
                transformsById.put(radius, transform);
            }
        }
        RequestOptions options = new RequestOptions()
                .transform(transform);

        Bitmap bitmap;
        try {
            bitmap = Glide.with(context).asBitmap()
                    .load(url)
                    .apply(options)
                    .submit().get();
        } catch (Exception e) {
            bitmap = null;
            Logger2.error("ImageUtils", "getBitmapWithRound exception : " + e);
        }

        return bitmap;
    }

    public static void loadResource(ImageView img, @AnyRes int resId, int radius) {
        if (img == null) return;
        // Always uses the drawable type whatever kind of resource resId names, then rounds it like
        // any URL.
        String uri = buildResourceUri(img.getContext(), resId, "drawable");
        loadUrlWithRadius(img.getContext(), img, uri, radius);
    }

    private static void loadResourceUri(ImageView imageView, @AnyRes int resId, String type) {
        loadUrl(imageView, buildResourceUri(imageView.getContext(), resId, type));
    }

    @NonNull
    public static String buildResourceUri(Context context, @AnyRes int resId, String type) {
        String packageName = context.getPackageName();
        return String.format(Locale.CHINA, "android.resource://%s/%s/%s", packageName, type, resId);
    }

    public static void loadUrl(ImageView img, String url) {
        // A null url or view is ignored silently; Glide.with(img) ties the request to the view's
        // lifecycle, and into(img) replaces any earlier load into the same view.
        if (url == null || img == null) return;
        Glide.with(img).load(url).into(img);
    }

    public static void loadUrlWithPlaceholder(ImageView img, String url, @DrawableRes int placeholder, @DrawableRes int error) {
        if (url == null || img == null) return;
        RequestOptions options =
                new RequestOptions()
                        .placeholder(placeholder)
                        .error(error);
        Glide.with(img).load(url).apply(options).into(img);
    }

    public static void loadUrlWithTransform(Context context, ImageView img, String url, int placeholder, int radius) {
        if (url == null || img == null) return;

        RoundedCornersTransform transform;
        // Same radius lookup as getRoundBitmap; the placeholder shows while the URL loads.
        synchronized (transformsById) {
            transform = transformsById.get(radius);
            if (transform == null) {
                transform = new RoundedCornersTransform(context, radius);
                transformsById.put(radius, transform);
            }
        }
        RequestOptions options =
                new RequestOptions()
                        .transform(transform).placeholder(placeholder);
        Glide.with(img).load(url).apply(options).into(img);
    }

    /**
     * Shares transforms with loadUrlWithTransform and getRoundBitmap, so the context matters only
     * on the first call with a given radius, when the transform is created.
     */
    public static void loadUrlWithRadius(Context context, ImageView img, String url, int radius) {
        if (url == null || img == null) return;

        RoundedCornersTransform transform;
        synchronized (transformsById) {
            transform = transformsById.get(radius);
            if (transform == null) {
                transform = new RoundedCornersTransform(context, radius);
                transformsById.put(radius, transform);
            }
        }
        RequestOptions options =
                new RequestOptions()
                        .transform(transform);
        Glide.with(img).load(url).apply(options).into(img);
    }

    /**
     * @param scaleType       对齐方式（gravity）
     * @param strokeWidth     在控件上的描边宽度
     * @param radius          圆角半径
     */
    public static void loadRoundedUrl(ImageView img, String url, int scaleType, int strokeWidth, float radius) {
        // Fixes the stroke color to the black 10 color resource and passes 0 as the mask color id.
        loadCustomRoundedUrl(img, url, scaleType, strokeWidth, R.color.color_black_10, 0, radius);
    }

    /**
     * @param scaleType       对齐方式（gravity）
     * @param strokeWidth     在控件上的描边宽度
     * @param maskColorId     遮罩颜色
     * @param radius          圆角半径
     */
    public static void loadRoundedUrlWithStroke(ImageView img, String url, int scaleType, int strokeWidth, int maskColorId, float radius) {
        // Same fixed stroke color as loadRoundedUrl, but with the caller's mask color.
        loadCustomRoundedUrl(img, url, scaleType, strokeWidth, R.color.color_black_10, maskColorId, radius);
    }

    /**
     * @param scaleType       对齐方式（gravity）
     * @param strokeWidth     在控件上的描边宽度
     * @param strokeColorId   描边颜色
     * @param maskColorId     遮罩颜色
     * @param radius          圆角半径
     */
    public static void loadCustomRoundedUrl(ImageView img, String url, int scaleType, int strokeWidth, int strokeColorId, int maskColorId, float radius) {
        if (url == null || img == null) return;

        // The four corner radii are 0 on this path, so the key varies only with the caller's
        // values; two calls with scaleType 17, stroke 2, the same colors and radius 8.0 build one
        // key and share one cached transform.
        String transformKey = buildTransformKey(scaleType, strokeWidth, strokeColorId, maskColorId, radius, 0, 0, 0, 0);
        CustomRadiusTransform transform = transformCache.get(transformKey);
        if (transform == null) {
            transform = new CustomRadiusTransform.Builder()
                    .setStrokeWidth(strokeWidth)
                    .setStrokeColor(strokeColorId)
                    .setFillColor(maskColorId).setRadius(radius).setGravity(scaleType)
                    .build();
            transformCache.put(transformKey, transform);
        }
        RequestOptions options = new RequestOptions().transform(transform);
        Glide.with(img).load(url).apply(options).into(img);
    }

    /**
     * Joins every argument into one string so equal settings map to equal cache keys; floats print
     * in Java's default form, e.g. 8.0.
     */
    private static String buildTransformKey(int scaleType, int strokeWidth, int strokeColorId, int maskColorId, float radius, float topLeftRadius, float topRightRadius, float bottomLeftRadius, float bottomRightRadius) {
        return  "GlideCustomRadiusTransform{" +
                ", scaleType=" + scaleType +
                ", strokeWidth=" + strokeWidth +
                ", strokeColorId=" + strokeColorId +
                ", maskColorId=" + maskColorId +
                ", radius=" + radius +
                ", topLeftRadius=" + topLeftRadius +
                ", topRightRadius=" + topRightRadius +
                ", bottomLeftRadius=" + bottomLeftRadius +
                ", bottomRightRadius=" + bottomRightRadius;
    }

    public static void loadUrlCrossFade(ImageView img, String url) {
        if (url == null || img == null) return;
        // Applies the shared CenterCrop as the only bitmap transformation.
        Glide.with(img).load(url).apply(RequestOptions.bitmapTransform(crossFadeFactory)).into(img);
    }

    public static void loadUrlCrossFadeWithPlaceholder(ImageView img, String url, int placeholder) {
        if (url == null || img == null) return;
        RequestOptions options =
                new RequestOptions()
                        .error(placeholder)
                        .placeholder(placeholder);
        // The second apply merges the CenterCrop into the options that already hold the
        // placeholders.
        Glide.with(img).load(url).apply(options).apply(RequestOptions.bitmapTransform(crossFadeFactory)).into(img);
    }

    public static void loadResourceId(ImageView img, @Nullable @RawRes @DrawableRes Integer id) {
        // -1 counts as no resource, like null.
        if (id == null || id == -1 || img == null) {
            return;
        }
        // Passes the id to Glide as the model directly instead of going through buildResourceUri.
        Glide.with(img).load(id).apply(RequestOptions.bitmapTransform(crossFadeFactory)).into(img);
    }

    public static void loadWebp(WebPImageView img, String url) {
        // Defaults: start at once, leave the loop time unset (-1), and loop.
        loadWebpFromUrl(img, url, true, -1, true);
    }

    public static void loadWebpFromUrl(WebPImageView img, String url, boolean autoStart, long loopTime, boolean loopFlag) {
        // Glide downloads the URL to a file, and the callback decodes that file into a
        // FrameSequenceDrawable on the main thread, where Glide delivers results.
        Glide.with(img).asFile().load(url).into(new SimpleTarget<File>() {
            @Override
            public void onResourceReady(File resource, Transition<? super File> transition) {
                FrameSequenceDrawable drawable = null;
                FileInputStream inputStream = null;
                try {
                    FrameSequence frameSequence = FrameSequence.decodeStream((inputStream = new FileInputStream(resource)));
                    drawable = new FrameSequenceDrawable(frameSequence);
                    // Passes 1 when looping is off and 2 when it is on, straight to
                    // FrameSequenceDrawable.
                    if (!loopFlag) {
                        drawable.setLoopBehavior(1);
                    } else {
                        drawable.setLoopBehavior(2);
                    }
                    // -1 leaves the drawable's own loop time.
                    if (loopTime != -1) {
                        drawable.setLoopTime(loopTime);
                    }
                    // The drawable is set before it starts, so with autoStart false it stays on
                    // the view ready for startAnimation.
                    img.setImageDrawable(drawable);
                    if (autoStart) {
                        drawable.start();
                    }
                } catch (Throwable e) {
                    StatsUtils.reportWebpError(e);
                    Logger2.debug("ImageUtils", "onResourceReady: " + e);
                } finally {
                    // Runs whether decoding succeeded or not, so the file stream does not outlive
                    // this callback.
                    IOUtil.closeQuietly(inputStream);
                }
            }
        });
    }

    public static void loadWebpResource(WebPImageView img, int id) {
        // Defaults to autoStart true and looping on.
        loadWebpResource(img, id, true);
    }

    public static void loadWebpResource(WebPImageView img, int id, boolean autoStart) {
        loadWebpResource(img, id, autoStart, true);
    }

    /**
     * Decodes synchronously on the caller's thread, reading the raw resource through the
     * application context rather than the view's.
     */
    public static void loadWebpResource(WebPImageView img, int id, boolean autoStart, boolean loopFlag) {
        FrameSequenceDrawable drawable = null;
        InputStream inputStream = null;
        try {
            inputStream = openRawStream(AppHelper.getContext(), id);
            FrameSequence frameSequence = FrameSequence.decodeStream(inputStream);
            drawable = new FrameSequenceDrawable(frameSequence);
            // Only the non-looping case sets a loop behavior; with loopFlag true the drawable
            // keeps its default.
            if (!loopFlag){
                drawable.setLoopBehavior(1);
            }
            img.setImageDrawable(drawable);
            if (autoStart) {
                drawable.start();
            }
        } catch (Throwable e) {
            StatsUtils.reportWebpError(e);
            Logger2.debug("ImageUtils", "loadWebp: " + e);
        } finally {
            IOUtil.closeQuietly(inputStream);
        }
    }

    /**
     * Returns null when the view shows anything but a FrameSequenceDrawable; the view itself must
     * not be null.
     */
    public static FrameSequenceDrawable getFrameSequenceDrawable(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        if (drawable instanceof FrameSequenceDrawable) {
            return (FrameSequenceDrawable) drawable;
        }
        return null;
    }

    public static void startAnimation(ImageView imageView) {
        if (imageView == null) return;
        Drawable drawable = imageView.getDrawable();
        // Does nothing unless a WebP loader put a FrameSequenceDrawable on this view.
        if (drawable instanceof FrameSequenceDrawable) {
            FrameSequenceDrawable frameDrawable = (FrameSequenceDrawable) drawable;
            frameDrawable.start();
        }
    }

    public static void stopAnimation(ImageView imageView) {
        if (imageView == null) return;
        Drawable drawable = imageView.getDrawable();
        if (drawable instanceof FrameSequenceDrawable) {
            FrameSequenceDrawable frameDrawable = (FrameSequenceDrawable) drawable;
            frameDrawable.stop();
        }
    }

    public static void clearImage(ImageView imageView) {
        if (imageView == null) return;
        // Glide rejects requests for a destroyed activity, so the clear is skipped then; a context
        // with no activity behind it, such as the application context, still clears.
        Activity activity = findActivity(imageView.getContext());
        if (activity != null && isActivityDestroyed(activity)) return;
        Glide.with(imageView).clear(imageView);
        // Removes the last image Glide left on the view once its request is cleared.
        imageView.setImageDrawable(null);
    }

    private static Activity findActivity(Context context) {
        // Unwraps nested ContextWrappers, such as a ContextThemeWrapper around an Activity, until
        // an Activity is found or the chain reaches a context that is not a wrapper.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static boolean isActivityDestroyed(Activity activity) {
        // A null activity counts as destroyed.
        return activity == null || activity.isDestroyed();
    }

    public static void setViewTintColor(View view, @ColorInt int color) {
        // A tint applies only to an existing background, so a view without one is logged and left
        // as is; the view must not be null.
        if (view.getBackground() == null) {
            Log.e("ImageUtils", "setViewTintColor: view background null!");
        } else {
            view.setBackgroundTintList(ColorStateList.valueOf(color));
        }
    }

    /**
     * The caller owns the returned stream and must close it; an unknown id throws
     * Resources.NotFoundException.
     */
    public static InputStream openRawStream(Context context, int id) {
        Resources r = context.getResources();
        return r.openRawResource(id);
    }

    public static boolean isWebpUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        // Takes the text after the last dot, case-sensitively: a/b.webp gives webp and true, but
        // img.WEBP or img.webp?w=1 give false, and a url with no dot gives null and false.
        int index = url.lastIndexOf(".");
        String suffix = index >= 0 ? url.substring(index + 1) : null;
        return "webp".equals(suffix);
    }
}
