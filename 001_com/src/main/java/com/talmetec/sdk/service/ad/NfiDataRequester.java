/*
 * Fetches notification data from the server and hands the parsed result to a Listener. The base
 * request parameters are logged and posted through HttpHelper to the notification-data URL from
 * the server environment config, with no extra fields added. A non-empty response is decrypted
 * with AES and parsed by NotificationData.parse for onSuccess. Empty bodies and decrypt or parse
 * failures go to onError with code -1, and Volley transport failures go to errorNotifier with the
 * raw error.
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
import com.talmetec.sdk.view.strategy.nfi.NotificationData;

import org.json.JSONException;
import org.json.JSONObject;

public class NfiDataRequester {

    private static String TAG = "com.talmetec.sdk.service.ad.e";

    /**
     * The call is asynchronous: the listener gets exactly one outcome later from the response or
     * error callback. If building the parameters throws a JSONException, onError is called before
     * anything is sent.
     */
    public static void requestNfiData(final Listener<NotificationData, String> listener) {
        try {
            Logger.i(TAG, "requestNfiData enter");
            JSONObject reqParamJO = BaseRequestParams.create();
            // The URL is final so the response callback can reuse it when logging the decrypted
            // payload.
            final String requestUrl = AdConfig2.getInstance().getServerEnvConfig().getNfiDataUrl();

            Logger.printJson(
                    ClassNames.format(reqParamJO.toString()),
                    "IAdServiceImpl#requestAdData" + " requestUlr = " + requestUrl + " , params ↓"
            );

            DebugLogger.log(reqParamJO, "Request -> " + requestUrl);

            HttpHelper.send(
                    new JsonObjectPostRequest(
                            requestUrl,
                            reqParamJO,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    if (TextUtils.isEmpty(response)) {
                                        Logger.i(TAG, "requestNfiData response data is empty");
                                        listener.onError(Listener.ErrorMessage.obtain(-1, "response data is empty"));
                                        // Returning here keeps an empty body away from AES.decrypt and
                                        // NotificationData.parse.
                                        return;
                                    }

                                    try {
                                        // The body is decrypted before parsing, so
                                        // NotificationData.parse only ever sees plaintext JSON.
                                        String jsonStr = AES.decrypt(response);
                                        DebugLogger.log(jsonStr,"Response -> " + requestUrl);
                                        // An exception from AES.decrypt or parse becomes onError with
                                        // the exception message, which may be null.
                                        Listener.SuccessMessage s = Listener.SuccessMessage.obtain(NotificationData.parse(jsonStr));
                                        listener.onSuccess(s);
                                        // This runs after onSuccess returns, so an exception
                                        // thrown inside the listener's onSuccess would be caught
                                        // below and also reported through onError.
                                        Logger.printJson(jsonStr, "requestNfiData onSuccess");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Logger.i(TAG, "requestNfiData Exception = " + e.getMessage());
                                        listener.onError(Listener.ErrorMessage.obtain(-1, e.getMessage()));
                                    }
                                }
                            },
                            new Response.ErrorListener() {

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // Transport and HTTP errors bypass onError and reach the
                                    // listener as the raw VolleyError through errorNotifier.
                                    listener.errorNotifier(error);
                                    error.printStackTrace();
                                    Logger.i(TAG, "requestNfiData onErrorResponse = " + error.getMessage());
                                }
                            }
                    )
            );

        } catch (JSONException e1) {
            e1.printStackTrace();
            Logger.i(TAG, "requestNfiData JSONException");
            // The "JSONException " prefix separates a failure to build parameters from server-side
            // errors, because both use code -1.
            listener.onError(Listener.ErrorMessage.obtain(-1, "JSONException " + e1.getMessage()));
        }
    }
}
