/*
 * Requests install data for a download id and reports the result to a Listener. The base request
 * parameters get a channel_id entry, are logged, and are posted through HttpHelper to the
 * install-data URL from the server environment config. A non-empty response body is decrypted with
 * AES and built into an InstallInfo for onSuccess. Empty bodies, decrypt or build failures, and a
 * JSONException while building parameters go to onError with code -1, while Volley transport
 * failures go to errorNotifier.
 */
package com.talmetec.sdk.service.ad;

import android.text.TextUtils;

import com.talmetec.sdk.common.helper.AES;
import com.talmetec.sdk.common.helper.Listener;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talmetec.sdk.common.http.toolbox.HttpHelper;
import com.talmetec.sdk.common.http.toolbox.JsonObjectPostRequest;
import com.talmetec.sdk.common.log.Logger;
import com.talmetec.sdk.config.AdConfig2;
import com.talmetec.sdk.debug.DebugLogger;
import com.talmetec.sdk.util.ClassNames;
import com.talmetec.sdk.service.params.BaseRequestParams;
import com.talmetec.sdk.service.ad.entity.InstallInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallInfoRequester {

    private static String TAG = "IINSSVEIMPL";

    /**
     * The method returns once the request is handed to HttpHelper, so the listener is called later
     * from one of the two callbacks below. The only exception is a JSONException while adding
     * channel_id, which calls onError right away, before any request is sent.
     */
    public static void requestInstallData(final Listener<InstallInfo, String> listener, String downloadId) {
        try {
            Logger.i(TAG, "requestInstallData enter");
            JSONObject jsonObject = BaseRequestParams.create();
            if (jsonObject != null) {
                jsonObject.put("channel_id", downloadId);
            }
            // The URL is final because the anonymous response callback reads it again to label the
            // decrypted response in the debug log.
            final String url = AdConfig2.getInstance().getServerEnvConfig().getInstallDataUrl();

            Logger.printJson(
                    ClassNames.format(jsonObject.toString()),
                    "IAdServiceImpl#requestAdData" + " requestUlr = " + url + " , params ↓"
            );

            DebugLogger.log(jsonObject, "Request -> " + url);

            HttpHelper.send(
                    new JsonObjectPostRequest(
                            url,
                            jsonObject,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    // A null or empty body is reported as an error without calling
                                    // AES.decrypt.
                                    if (TextUtils.isEmpty(response)) {
                                        Logger.i(TAG, "requestINstallData data is null");
                                        listener.onError(Listener.ErrorMessage.obtain(-1, "response data is empty"));
                                    } else {
                                        try {
                                            // The raw body is taken to be ciphertext, and only the
                                            // decrypted text reaches the debug log and
                                            // InstallInfo.build.
                                            String jsonStr = AES.decrypt(response);
                                            DebugLogger.log(jsonStr,"Response -> " + url);
                                            // An exception from AES.decrypt or InstallInfo.build
                                            // skips onSuccess and lands in the catch below. That
                                            // catch passes e.getMessage(), possibly null, to
                                            // onError.
                                            Listener.SuccessMessage successMessage = Listener.SuccessMessage.obtain(InstallInfo.build(jsonStr));
                                            listener.onSuccess(successMessage);
                                            Logger.i(TAG, "requestInstallData onSuccess");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            Logger.i(TAG, "requestInstallData Exception = " + e.getMessage());
                                            listener.onError(Listener.ErrorMessage.obtain(-1, e.getMessage()));
                                        }
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // HTTP and network failures never reach onError here; the raw
                                    // VolleyError goes to errorNotifier, so listeners must handle
                                    // both paths.
                                    listener.errorNotifier(error);
                                    error.printStackTrace();
                                    Logger.i(TAG, "requestNotificationData onErrorResponse = " + error.getMessage());
                                }
                            }
                    )
            );

        } catch (JSONException e) {
            e.printStackTrace();
            Logger.i(TAG, "requestInstallData JSONException");
            // The message is prefixed with "JSONException " so this local failure can be told
            // apart from server-side errors, which share the code -1.
            listener.onError(Listener.ErrorMessage.obtain(-1, "JSONException " + e.getMessage()));
        }
    }
}
