/*
 * Implements HttpFetcher on OkHttp. open builds a request with the given method, no body and every
 * header, runs it synchronously on the calling thread, and wraps the response. The status,
 * headers, body stream and close of that wrapper go straight to the OkHttp response.
 */
package com.lanrera.android.download;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class OkHttpFetcher implements HttpFetcher {

    private OkHttpClient client;

    public OkHttpFetcher() {
    }

    public OkHttpFetcher(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public HttpResponse open(String url, String method, Map<String, String> headers) throws IOException {
        Request.Builder builder = new Request.Builder()
                .url(url)
                .method(method, (RequestBody) null);

        if(headers != null){
            for (Map.Entry<String, String> entry : headers.entrySet()){
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }

        Request request = builder.build();
        Response response = getClient().newCall(request).execute();

        return new OkHttpResponse(response);
    }

    /**
     * Creates a default client on first use when none was passed in; the lock makes concurrent
     * first calls share one client.
     */
    private synchronized OkHttpClient getClient(){
        if(client == null) {
            client = new OkHttpClient.Builder().build();
        }
        return client;
    }

    static class OkHttpResponse implements HttpResponse {

        private Response response;

        OkHttpResponse(Response response){
            this.response = response;
        }

        @Override
        public int getStatusCode() {
            return response.code();
        }

        @Override
        public String getHeader(String name) {
            return response.header(name);
        }

        @Override
        public InputStream getStream() {
            return response.body().byteStream();
        }

        @Override
        public void close() {
            // Closing the response also closes the body stream from getStream.
            this.response.close();
        }
    }
}
