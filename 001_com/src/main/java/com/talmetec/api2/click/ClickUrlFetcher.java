/*
 * Fetches a click-resolution URL with a GET request and extracts a click id and destination link
 * from its JSON body. The result goes to a ClickUrlCallback. An empty body or unparsable JSON
 * yields the shared EMPTY instance instead of a parsed object.
 */
package com.talmetec.api2.click;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talmetec.sdk.common.http.toolbox.HttpHelper;
import com.android.volley.toolbox.StringRequest;
import com.talmetec.sdk.common.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取跳转地址工具
 */
public final class ClickUrlFetcher {

    final static String TAG = "b";

    public static void fetch(String url, final ClickUrlCallback callback) {
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.i(TAG, "onResponse enter , response = " + response);
                if (!TextUtils.isEmpty(response)) {
                    try {
                        ClickUrlResponseData clickUrlResponseData = new ClickUrlResponseData();
                        JSONObject jsonObject = new JSONObject(response);
                        // Only fields inside the "data" object are read; a missing clickid or
                        // dstlink leaves that field null while the object is still passed on.
                        if (jsonObject.has("data")) {
                            JSONObject dataObject = jsonObject.getJSONObject("data");
                            if (dataObject.has("clickid")) {
                                clickUrlResponseData.clickId = dataObject.getString("clickid");
                            }
                            if (dataObject.has("dstlink")) {
                                clickUrlResponseData.clickUrl = dataObject.getString("dstlink");
                            }
                            callback.onResult(clickUrlResponseData);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onResult(ClickUrlResponseData.EMPTY);
                    }
                } else {
                    callback.onResult(ClickUrlResponseData.EMPTY);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.i(TAG, "onErrorResponse enter , error.errorCode = " + error.getMessage());
            }
        });
        HttpHelper.send(request);
    }

    public abstract static class ClickUrlCallback {
        public abstract void onResult(ClickUrlResponseData responseData);
    }

    public static class ClickUrlResponseData {
        /**
         * Sentinel for failed fetches; callers should test it with isEmpty rather than by checking
         * fields.
         */
        public final static ClickUrlResponseData EMPTY = new ClickUrlResponseData();
        public String clickId;
        public String clickUrl;

        public boolean isEmpty(){
            // Identity comparison: a parsed object whose clickId and clickUrl are both null still
            // reports false, and only the EMPTY instance reports true.
            return this == EMPTY;
        }

        @Override
        public String toString() {
            return "ClickUrlResponseData{" +
                    "clickId='" + clickId + '\'' +
                    ", clickUrl='" + clickUrl + '\'' +
                    '}';
        }
    }
}
