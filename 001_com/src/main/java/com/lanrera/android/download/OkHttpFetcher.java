package com.lanrera.android.download;

import b.aa;
import b.ab;
import b.ac;
import b.x;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Default fetcher when the builder gets none. The no-argument constructor defers creating the
 * client until the first request.
 */
public class OkHttpFetcher implements HttpFetcher {

    private x client;

    public OkHttpFetcher() {
    }

    public OkHttpFetcher(x client) {
        this.client = client;
    }

    /**
     * Null headers add nothing, and no request body is passed. Checked exceptions from the request
     * surface as IOException.
     */
    @Override
    public HttpResponse open(String url, String method, Map<String, String> headers) throws IOException {
        aa.a_2 builder = new aa.a_2()
                .a(url)
                .a(method, (ab) null);

        if(headers != null){
            for (Map.Entry<String, String> entry : headers.entrySet()){
                builder.a(entry.getKey(), entry.getValue());
            }
        }

        aa request = builder.c();
        ac response = getClient().a(request).a();

        return new OkHttpResponse(response);
    }

    /**
     * Synchronized so that concurrent first requests create only one client; later requests reuse
     * it.
     */
    private synchronized x getClient(){
        if(client == null) {
            client = new x.a_2().a();
        }
        return client;
    }

    static class OkHttpResponse implements HttpResponse {

        private ac response;

        OkHttpResponse(ac response){
            this.response = response;
        }

        @Override
        public int getStatusCode() {
            return response.c();
        }

        @Override
        public String getHeader(String name) {
            return response.a(name);
        }

        @Override
        public InputStream getStream() {
            return response.h().d();
        }

        @Override
        public void close() {
            this.response.close();
        }
    }
}
