/*
 * Glide ModelLoader that serves https GlideUrls through OkHttpDataFetcher, using one OkHttpClient
 * shared by every loader its Factory builds. Glide calls handles first and then buildLoadData for
 * each URL it accepts.
 */
package com.lanrera.zxbook.base.img;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

import java.io.InputStream;
import java.net.MalformedURLException;

import okhttp3.OkHttpClient;

public class OkHttpGlideUrlLoader implements ModelLoader<GlideUrl, InputStream> {

    private final OkHttpClient client;

    public OkHttpGlideUrlLoader(OkHttpClient client) {
        this.client = client;
    }

    @Nullable
    @Override
    public LoadData<InputStream> buildLoadData(@NonNull GlideUrl model, int width, int height, @NonNull Options options) {
        // Keys the load by the GlideUrl itself and ignores width, height and options, since the
        // fetcher downloads the bytes unchanged.
        return new LoadData<>(new ObjectKey(model), new OkHttpDataFetcher(client, model));
    }

    @Override
    public boolean handles(@NonNull GlideUrl model) {
        try {
            return "https".equals(model.toURL().getProtocol());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {
        private OkHttpClient client;

        public Factory(OkHttpClient client) {
            this.client = client;
        }

        @NonNull
        @Override
        public ModelLoader<GlideUrl, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            // Every loader built here shares this factory's client.
            return new OkHttpGlideUrlLoader(this.client);
        }

        @Override
        public void teardown() {
        }
    }

}
