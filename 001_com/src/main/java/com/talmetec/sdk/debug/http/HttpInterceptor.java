/*
 * Wraps another Volley HttpStack so that BodyRequest traffic can be observed and overridden
 * through files on external storage. Each call runs interceptRequest, then the delegate, then
 * interceptResponse. A hook is active for a URL only while its lock file exists. In that case the
 * payload is logged through DebugLogger, the lock file is acquired through FileLocker, and the
 * body is replaced from the matching JSON file if that file has text. Without a lock file, traffic
 * passes through unchanged.
 */
package com.talmetec.sdk.debug.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.talmetec.sdk.client.AdClientContext;
import com.talmetec.sdk.client.SdkConfiguration;
import com.talmetec.sdk.common.data.FileText;
import com.talmetec.sdk.common.data.FileLocker;
import com.talmetec.sdk.common.helper.AES;
import com.android.volley.Request;
import com.android.volley.NetworkResponse;
import com.android.volley.AuthFailureError;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.talmetec.sdk.common.http.HttpStack;
import com.talmetec.sdk.common.http.toolbox.BodyRequest;
import com.talmetec.sdk.debug.DebugLogger;
import com.talmetec.sdk.exception.AdSdkException;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpInterceptor implements HttpStack {

    /**
     * The stack that actually sends every request; interception happens only before and after it.
     */
    private HttpStack delegate;

    SdkConfiguration configuration;

    public HttpInterceptor(HttpStack delegate, SdkConfiguration configuration) {
        this.delegate = delegate;

        SdkConfiguration.Builder builder = new SdkConfiguration.Builder(configuration);
        this.configuration = builder.build();

        Log.i("HttpNetworkInterceptor", "ready");
    }

    @Override
    public NetworkResponse performRequest(Request<?> request) throws VolleyError {
        Log.i("HttpNetworkInterceptor", "perform requestUrl(" + request.getUrl() + ") , method = " + request.getMethod());
        // Runs before the delegate, so a body replaced from file is what the delegate sends.
        interceptRequest(request);
        try {
            NetworkResponse response = delegate.performRequest(request);
            // Reached only when the delegate returns normally. It may swap response.data in place
            // before the response goes back to Volley.
            interceptResponse(response, request);
            return response;
        } catch (ServerError error) {
            Log.i("HttpNetworkInterceptor",
                    "statusCode = " + error.networkResponse.statusCode + " , errorMessage = " + error.getMessage());
            throw error;
        }
    }

    /**
     * Returns true only when the request body was replaced from the request JSON file. Every
     * AdSdkException, including unavailable external storage, is caught here and leads to false.
     */
    private boolean interceptRequest(Request<?> request) throws AuthFailureError {
        String tag = "[request " + DebugFiles.lastPathSegment(request.getUrl()) + "]";
        Log.i("HttpNetworkInterceptor", tag + " enter, url = " + request.getUrl());
        // Only BodyRequest offers setBody, so other request types skip the hook.
        if (request instanceof BodyRequest) {
            BodyRequest<?> bodyRequest = (BodyRequest<?>) request;
            String url = request.getUrl();
            FileLocker fileLocker = new FileLocker();
            try {
                Context context = AdClientContext.getClientContext();
                File lockFile = DebugFiles.lockFile(context, url, "request");
                Log.i("HttpNetworkInterceptor", tag + " lock file exists = " + lockFile.exists() + " , path = "
                        + lockFile.getAbsolutePath());
                // The lock file is the on/off switch for a URL. For example,
                // lock/request_config.lock enables interception of any URL ending in /config.
                if (lockFile.exists()) {

                    // send http data to debug tools
                    String requestBody = new String(request.getBody());
                    try {
                        JSONObject rootObject = new JSONObject(requestBody);
                        rootObject.put("debug_type", "http_request");
                        sendToTools(url, rootObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    fileLocker.setFile(lockFile);
                    Log.i("HttpNetworkInterceptor", tag + " start lock");
                    // A true result from acquire(false) makes the hook release the lock and throw.
                    // That exception is caught below, so the request is sent unchanged.
                    boolean tryLock = fileLocker.acquire(false);
                    Log.i("HttpNetworkInterceptor", tag + " tryLock result = " + tryLock);
                    if (tryLock) {
                        fileLocker.release();
                        throw new AdSdkException(tag + " file lock acquired exception");
                    }
                    // acquire(true) runs only after acquire(false) returned false. The finally
                    // block releases the lock on every path out, including the early return.
                    boolean lock = fileLocker.acquire(true);
                    try {
                        Log.i("HttpNetworkInterceptor", tag + " lock result = " + lock);
                        File dataFile = DebugFiles.jsonFile(context, url, "request");
                        Log.i("HttpNetworkInterceptor", tag + " http file exists = " + dataFile.exists() + " , path = "
                                + dataFile.getAbsolutePath());
                        if (dataFile.exists()) {
                            String httpData = FileText.readText(dataFile);
                            try {
                                // Parsing here serves only the pretty-printed log. Text that is
                                // not valid JSON is still used as the body, as long as it is not
                                // empty.
                                JSONObject rootObject = new JSONObject(httpData);
                                Log.i("HttpNetworkInterceptor", tag + " http file data = " + rootObject.toString(4));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if (!TextUtils.isEmpty(httpData)) {
                                Log.i("HttpNetworkInterceptor", tag + " set request body");
                                // The file text replaces the body verbatim, so a
                                // request_config.json holding {"a":1} is sent as exactly that
                                // string.
                                bodyRequest.setBody(httpData);
                                return true;
                            }

                        }
                    } finally {
                        fileLocker.release();
                    }
                }
            } catch (AdSdkException e) {
                e.printStackTrace();
            }
        }
        Log.i("HttpNetworkInterceptor", "interceptRequest exit, url = " + request.getUrl());
        return false;
    }

    /**
     * Mirrors interceptRequest for the reply, keyed by "response" file names. response.data is
     * AES-decrypted for the tools message, and any replacement text is AES-encrypted before being
     * stored, matching the form that was decrypted.
     */
    private void interceptResponse(NetworkResponse response, Request<?> request) {
        String tag = "[response " + DebugFiles.lastPathSegment(request.getUrl()) + "]";
        Log.i("HttpNetworkInterceptor", tag + " enter, url = " + request.getUrl());
        if (request instanceof BodyRequest) {
            String url = request.getUrl();
            FileLocker fileLocker = new FileLocker();
            Context context = AdClientContext.getClientContext();
            try {
                File lockFile = DebugFiles.lockFile(context, url, "response");
                if (lockFile.exists()) {

                    // send http data to debug tools
                    String responseData = new String(response.data);
                    String plain = null;
                    try {
                        // On a decryption failure plain becomes the text "AESDecodeException".
                        // That text is not JSON, so no tools message is sent for this response,
                        // but locking and substitution still run.
                        plain = AES.decrypt(responseData);
                    } catch (AES.AESDecodeException e) {
                        e.printStackTrace();
                        plain = "AESDecodeException";
                    }
                    try {
                        JSONObject rootObject = new JSONObject(plain);
                        rootObject.put("debug_type", "http_response");
                        sendToTools(url, rootObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("HttpNetworkInterceptor", tag + " JSONException");
                    }

                    fileLocker.setFile(lockFile);
                    Log.i("HttpNetworkInterceptor", tag + " start lock");
                    boolean tryLock = fileLocker.acquire(false);
                    Log.i("HttpNetworkInterceptor", tag + " tryLock result = " + tryLock);
                    if (tryLock) {
                        fileLocker.release();
                        throw new AdSdkException(tag + " file lock acquired exception");
                    }
                    boolean lock = fileLocker.acquire(true);
                    try {
                        Log.i("HttpNetworkInterceptor", tag + " lock result = " + lock);
                        File dataFile = DebugFiles.jsonFile(context, url, "response");
                        Log.i("HttpNetworkInterceptor", tag + " http file exists = " + dataFile.exists() + " , path = "
                                + dataFile.getAbsolutePath());
                        if (dataFile.exists()) {
                            String httpData = FileText.readText(dataFile);
                            try {
                                JSONObject rootObject = new JSONObject(httpData);
                                Log.i("HttpNetworkInterceptor", tag + " http file data = " + rootObject.toString(4));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if (!TextUtils.isEmpty(httpData)) {
                                // The response object is changed in place, so the caller gets the
                                // file's content, encrypted, instead of the server's bytes; status
                                // and headers stay as received.
                                response.data = AES.encrypt(httpData).getBytes();
                            }
                        }
                    } finally {
                        fileLocker.release();
                    }
                }
            } catch (AdSdkException e) {
                e.printStackTrace();
            }
        }
        Log.i("HttpNetworkInterceptor", "interceptResponse exit, url = " + request.getUrl());
    }

    /**
     * Wraps the message under adType "http_data" together with the URL and passes the string to
     * DebugLogger. The message is nested as an escaped string, not as an object, for example
     * {"adType":"http_data","url":"...","message":"{\"debug_type\":\"http_request\"}"}.
     */
    void sendToTools(String url, String message) {
        Log.i("HttpNetworkInterceptor", "send2Tools enter");
        JSONObject rootObject = new JSONObject();
        try {
            rootObject.put("adType", "http_data");
            rootObject.put("url", url);
            rootObject.put("message", message);
            DebugLogger.log(rootObject.toString());
            Log.i("HttpNetworkInterceptor", "send2Tools exit");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
