/*
 * OkHttp interceptor that gzip-compresses outgoing request bodies. Requests with no body, or with
 * a Content-Encoding already set, pass through unchanged. For any other request, the body is
 * wrapped by streamGzip. bufferGzip then runs that compression once into memory, so the final body
 * has a known length. The rebuilt request is sent with a gzip Content-Encoding header.
 */
package com.lanrera.android.stat.upload;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

import java.io.IOException;

@SuppressWarnings("ALL")
public class GzipRequestInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request origin = chain.request();
        // A request that already names an encoding is left alone so it is never compressed twice.
        if (origin.body() == null || origin.header("Content-Encoding") != null) {
            return chain.proceed(origin);
        } else {
            // The order matters: streamGzip compresses lazily with length -1, and bufferGzip
            // drains it right away, so the request can carry a real Content-Length.
            Request compressed = origin.newBuilder().header("Content-Encoding", "gzip").method(origin.method(), bufferGzip(streamGzip(origin.body()))).build();
            return chain.proceed(compressed);
        }
    }

    /**
     * Compression happens here, before the call proceeds, so an IOException from the source body
     * surfaces from intercept.
     */
    private RequestBody bufferGzip(final RequestBody body) throws IOException {
        final Buffer buffer = new Buffer();
        body.writeTo(buffer);

        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() {
                // Length of the compressed bytes, not of the original body.
                return buffer.size();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // readByteString removes the bytes from the buffer as it reads them, leaving the
                // buffer empty after the first write.
                sink.write(buffer.readByteString());
            }
        };
    }

    private RequestBody streamGzip(final RequestBody body) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // Closing the gzip sink writes the gzip trailer and flushes, so the close after
                // writeTo is required for complete output.
                BufferedSink gzipSink = Okio.buffer(new GzipSink(sink));
                body.writeTo(gzipSink);
                gzipSink.close();
            }

            @Override
            public long contentLength() {
                // -1 tells OkHttp the length is unknown.
                return -1;
            }
        };
    }
}
