/*
 * Lazily created singleton that sends a batch of events to the stats server. uploadEvents wraps
 * the device and session from StatManager together with the events in an UploadData, and
 * serializes it with Gson. It posts the JSON as text through a client whose interceptor gzips the
 * body. Success is reported by returning the same list. The call is synchronous, so on Android it
 * has to run off the main thread.
 */
package com.lanrera.android.stat.upload;

import android.support.annotation.Nullable;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import com.google.gson.Gson;
import com.lanrera.android.log.Logger2;
import com.lanrera.android.stat.StatManager;
import com.lanrera.android.stat.db.Event;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class UploadManager {

    /**
     * One shared client with a five-second connect timeout; read and write timeouts keep OkHttp's
     * defaults.
     */
    private final OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.SECONDS)
            .addInterceptor(new GzipRequestInterceptor())
            .build();

    Gson gson = new Gson();

    private UploadManager() {
    }

    public static UploadManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and JVM class initialization
     * makes that thread-safe.
     */
    static class InstanceHolder {
        static final UploadManager INSTANCE = new UploadManager();
    }

    /**
     * 上传数据
     *
     * @param events 待上传的数据列表
     * @return 上传成功时返回 events，否则返回 null
     */
    @Nullable
    public List<Event> uploadEvents(List<Event> events) {
        // Any Throwable, from serialization, the URL or the network, ends in a logged message and
        // a null return rather than propagating.
        try {
            UploadData data = new UploadData();
            data.device = StatManager.getInstance().getDevice();
            data.session = StatManager.getInstance().getSession();
            data.events = events;

            String content = gson.toJson(data);
            Logger2.verbose("UploadManager", "uploadEvents() called with: size: " + events.size() + " length: " + content.length() + ", content = [" + content + "]");

            // The base URL comes from the zx.server system property, with a default. The path is
            // appended directly, so the base must end with a slash.
            Request request = new Request.Builder().url(System.getProperty("zx.server", "https://stats.example/") + "v1/event/upload")
                    .post(RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), content))
                    .build();
            Response response = httpClient.newCall(request).execute();
            // The body is closed right away to release the connection; only the status code is
            // used.
            response.body().close();

            Logger2.info("UploadManager", "uploadEvents: code: " + response.code());
            // Only exactly 200 counts as success; any other code, including other 2xx codes,
            // returns null.
            if (response.code() == 200) {
                return events;
            } else {
                return null;
            }
        } catch (Throwable ex) {
            Logger2.info("UploadManager", "upload error!", ex);
            return null;
        }
    }

}
