/*
 * Abstraction over one HTTP request: open sends it with a method and headers, and the returned
 * response exposes status, headers, body stream and close.
 */
package com.lanrera.android.download;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public interface HttpFetcher {
    HttpResponse open(String url, String method, Map<String, String> headers) throws IOException;

    interface HttpResponse {
        int getStatusCode();
        String getHeader(String name);
        InputStream getStream();
        void close();
    }
}
