/*
 * Configures Glide for the app. It sets up a disk cache in the internal cache directory, sized
 * from the volume's total space, and sets limits for the memory cache and bitmap pool. It also
 * sets a view tag id, default request options, and an OkHttp-backed loader for GlideUrl requests.
 * Glide calls applyOptions and registerComponents while it initialises, and manifest module
 * parsing is switched off.
 */
package com.lanrera.zxbook.base.img;

import android.content.Context;
import android.os.StatFs;
import android.support.annotation.AnyRes;
import android.support.annotation.NonNull;

import okhttp3.OkHttpClient;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.ViewTarget;
import com.lanrera.android.log.Logger2;
import com.lanrera.zxbook.R;

import java.io.File;
import java.io.InputStream;
import java.util.Locale;

@GlideModule
public class ZxGlideModule extends AppGlideModule {

    @AnyRes
    public static final int DEFAULT_PLACEHOLDER = R.drawable.default_drawable;

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        File cacheDir = new File(context.getApplicationContext().getCacheDir(), "glide");
        // The same "glide" subdirectory name is used both for the size probe and for the cache
        // factory.
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, "glide", getDiskCacheSize(cacheDir)));
        // The memory cache holds about two screens' worth of bitmaps and the pool about one,
        // capped at 20% of the app's memory class, or 15% on low-memory devices.
        MemorySizeCalculator memoryConfig = new MemorySizeCalculator.Builder(context)
                .setMemoryCacheScreens(2f)
                .setBitmapPoolScreens(1f)
                .setMaxSizeMultiplier(0.2f)
                .setLowMemoryMaxSizeMultiplier(0.15f)
                .build();
        builder.setMemorySizeCalculator(memoryConfig);
        Logger2.info("ZxGlideModule", String.format(Locale.CHINA, "memory size %s , bitmap size %s", memoryConfig.getMemoryCacheSize(), memoryConfig.getBitmapPoolSize()));
        // Glide stores its request on target views under this tag id, which leaves the views'
        // default tag free for the app.
        ViewTarget.setTagId(R.id.glide_tag_id);
        // RGB_565 halves per-pixel memory compared with ARGB_8888 for images without transparency;
        // every request shows the default placeholder unless it sets its own.
        builder.setDefaultRequestOptions(new RequestOptions().format(DecodeFormat.PREFER_RGB_565).disallowHardwareConfig().placeholder(DEFAULT_PLACEHOLDER));
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        OkHttpClient okHttpClient = new OkHttpClient()
                .newBuilder()
                .build();
        // Replaces Glide's default network loader for GlideUrl with one backed by this OkHttp
        // client.
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpGlideUrlLoader.Factory(okHttpClient));
    }

    /**
     * Sizes the cache from the volume's total space, not its free space. Example: 64 GB total
     * gives about 1.28 GB, which is cut to the 100 MB cap, while 512 MB total gives about 10 MB,
     * which is raised to 20 MB. If StatFs throws IllegalArgumentException, the 20 MB starting
     * value is kept.
     */
    private static int getDiskCacheSize(File cacheDir) {
        long size = 20 * 1024 * 1024L;

        try {
            StatFs statFs = new StatFs(cacheDir.getAbsolutePath());
            // The block count is cast to long before multiplying, so the product does not overflow
            // int on large volumes.
            long available = ((long) statFs.getBlockCount()) * statFs.getBlockSize();
            // 取总空间的2%
            size = available / 50;

        } catch (IllegalArgumentException ignored) {
        }

        // 限制在20M到100M之间
        return (int) Math.max(Math.min(size, 100 * 1024 * 1024L), 20 * 1024 * 1024L);
    }

    /**
     * Returning false skips scanning the manifest for older manifest-declared Glide modules.
     */
    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
