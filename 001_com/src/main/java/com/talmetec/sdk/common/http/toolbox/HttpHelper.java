/*
 * Creates one Volley RequestQueue on first use and sends every request through it with response
 * caching turned off.
 */
package com.talmetec.sdk.common.http.toolbox;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.talmetec.sdk.client.AdClientContext;

/**
 * The SDK's one Volley queue.
 */
public class HttpHelper {
    private static RequestQueue queue;

    public static synchronized RequestQueue getHttpRequestQueue() {
        if (queue == null) {
            // The queue is built from whatever context AdClientContext holds at the first call,
            // and that queue is kept after that.
            queue = Volley.newRequestQueue(AdClientContext.getClientContext());
        }
        return queue;
    }

    public static void send(Request<?> request) {
        send(request, false);
    }

    /**
     * @param noRetry true to send once, without Volley's retry
     */
    public static void send(Request<?> request, boolean noRetry) {
        if (noRetry) {
            // With zero retries and a backoff multiplier of 1, the request gets a single attempt
            // at Volley's default timeout.
            request.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 0, 1f));
        }
        request.setShouldCache(false);
        getHttpRequestQueue().add(request);
    }
}
