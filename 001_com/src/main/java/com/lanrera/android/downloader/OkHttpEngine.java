/*
 * Implements HttpEngine.perform by building a request from the URL, the method with a null body
 * and each given header, then executing it through a client. The client is created on first use
 * unless one was passed in. The result is wrapped in OkHttpResponse, which forwards status code,
 * header lookup, body stream and close to it.
 */
package com.lanrera.android.downloader;

import android.support.annotation.Keep;

import c.aa;
import c.ab;
import c.ac;
import c.x;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

@Keep
public class OkHttpEngine implements HttpEngine {

    private x mOkHttpClient;

    public OkHttpEngine() {
    }

    public OkHttpEngine(x okHttpClient) {
        this.mOkHttpClient = okHttpClient;
    }

    @Override
    public HttpResponse perform(String url, String method, Map<String, String> headers) throws IOException {
        aa.a_2 builder = new aa.a_2()
                .a(url)
                .a(method, (ab) null);
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.a(entry.getKey(), entry.getValue());
            }
        }
        aa request = builder.c();
        ac response = getOkHttpClient().a(request).a();

        return new OkHttpResponse(response);
    }

    /**
     * Synchronized, so concurrent first calls share one lazily built client instead of each
     * creating their own.
     */
    private synchronized x getOkHttpClient() {
        if (mOkHttpClient == null) {
            mOkHttpClient = new x.a_2().a();
        }
        return mOkHttpClient;
    }

    static class OkHttpResponse implements HttpResponse {

        private ac response;

        OkHttpResponse(ac response) {
            this.response = response;
        }

        @Override
        public int statusCode() {
            return response.c();
        }

        @Override
        public String header(String name) {
            return response.a(name);
        }

        @Override
        public InputStream body() {
            return response.h().d();
        }

        @Override
        public void close() {
            // Closing the wrapper closes the underlying response.
            response.close();
        }
    }

}
