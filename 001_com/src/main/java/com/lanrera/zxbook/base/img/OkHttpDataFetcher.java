/*
 * Fetches a GlideUrl over OkHttp for Glide, running the call synchronously inside loadData and
 * handing Glide the response body as a ContentLengthInputStream. The responseBody and stream
 * fields are set during loadData and released by cleanup or cancel, so the stream passed to
 * onDataReady stays open until Glide calls one of them. Only a response with a 2xx code is
 * reported as data; every other outcome goes to onLoadFailed.
 */
package com.lanrera.zxbook.base.img;

import android.support.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.util.ContentLengthInputStream;
import com.lanrera.android.log.Logger2;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkHttpDataFetcher implements DataFetcher<InputStream> {

    private final OkHttpClient client;
    private final GlideUrl glideUrl;
    /**
     * Set in loadData and closed by cleanup or cancel.
     */
    private InputStream stream;
    private ResponseBody responseBody;

    public OkHttpDataFetcher(OkHttpClient client, GlideUrl glideUrl) {
        this.client = client;
        this.glideUrl = glideUrl;
    }

    @Override
    public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
        // Copies every header attached to the GlideUrl onto the request.
        Request.Builder requestBuilder = new Request.Builder().url(glideUrl.toStringUrl());
        for (Map.Entry<String, String> headerEntry : glideUrl.getHeaders().entrySet()) {
            String key = headerEntry.getKey();
            requestBuilder.addHeader(key, headerEntry.getValue());
        }

        Request request = requestBuilder.build();

        Response response = null;
        try {
            // Blocks until the response arrives; a network IOException is only printed and leaves
            // response null, so it comes out below as a failed load.
            response = client.newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (response != null) {
            responseBody = response.body();
        }

        if (responseBody == null) {
            callback.onLoadFailed(new Exception("responseBody is null"));
            return;
        }

        // OkHttp reports -1 when the server sends no length.
        long contentLength = responseBody.contentLength();
        // The stream is created before the status check, so cleanup closes it even when the
        // request failed.
        stream = ContentLengthInputStream.obtain(responseBody.byteStream(), contentLength);
        if (response == null) {
            callback.onLoadFailed(new Exception("response is null"));
            return;
        }
        // isSuccessful covers codes 200 to 299; a 404, for example, reaches onLoadFailed as
        // "Request failed with code: 404".
        if (response.isSuccessful()) {
            callback.onDataReady(stream);
        } else {
            callback.onLoadFailed(new IOException("Request failed with code: " + response.code()));
        }

    }

    @Override
    public void cleanup() {
        // Body and stream are closed separately, each in its own try, so a failure closing one
        // still lets the other close.
        if (responseBody != null) {
            try {
                responseBody.close();
            } catch (Exception e) {
                Logger2.debug("OkHttpDataFetcher", "cleanup: " + e);
            }
        }
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                Logger2.debug("OkHttpDataFetcher", "cleanup: " + e);
            }
        }
    }

    @Override
    public void cancel() {
        // Releases the same resources as cleanup.
        if (responseBody != null) {
            try {
                responseBody.close();
            } catch (Exception e) {
                Logger2.debug("OkHttpDataFetcher", "cleanup: " + e);
            }
        }
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                Logger2.debug("OkHttpDataFetcher", "cleanup: " + e);
            }
        }
    }

    @NonNull
    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @NonNull
    @Override
    public DataSource getDataSource() {
        // REMOTE tells Glide the bytes came from the network, which its disk cache strategy uses
        // when deciding whether to cache the source data.
        return DataSource.REMOTE;
    }
}
