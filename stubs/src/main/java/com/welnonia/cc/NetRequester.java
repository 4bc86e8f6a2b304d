// Stand-in for the welnonia ad core's NetRequester: a GET on a background thread, answered on the
// main thread.
package com.welnonia.cc;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetRequester {
    public static void get(final String url, final NetClient.ResponseCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        final NetCall call = new NetCall(url);
        new Thread(() -> {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (InputStream in = conn.getInputStream()) {
                    byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                }
                final String body = out.size() == 0 ? null : out.toString("UTF-8");
                main.post(() -> callback.onResponse(call, new NetResponse(body)));
            } catch (final IOException e) {
                main.post(() -> callback.onFailure(call, e));
            }
        }).start();
    }
}
