/*
 * Builds one JSON report body through chained appends and posts it to the log server; a failed put
 * is dropped, and the outcome of the post is only logged.
 */
package com.talmetec.sdk.service.report.entity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talmetec.sdk.common.http.toolbox.HttpHelper;
import com.talmetec.sdk.common.http.toolbox.JsonObjectPostRequest;
import com.talmetec.sdk.common.log.Logger;
import com.talmetec.sdk.config.AdConfig2;
import com.talmetec.sdk.service.ad.entity.AdResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One report to the SDK's log server: {"type":..,"request_id":..,"code_id":.., fields...}.
 */
public class ReportData {
    private final JSONObject body = new JSONObject();

    private ReportData(String type) {
        put("type", type);
    }

    public static ReportData obtain(String type) {
        return new ReportData(type);
    }

    /**
     * Adds the request id and code id of the response's client request after "type", so all
     * reports of one request can be matched.
     */
    public static ReportData obtain(String type, AdResponse adResponse) {
        ReportData data = new ReportData(type);
        data.put("request_id", adResponse.getClientRequest().getRequestId());
        data.put("code_id", adResponse.getClientRequest().getCodeId());
        return data;
    }

    /**
     * A JSONException is swallowed so a chain of appends never throws; the failing key is simply
     * missing from the body.
     */
    private ReportData put(String key, Object value) {
        try {
            body.put(key, value);
        } catch (JSONException ignore) {
        }
        return this;
    }

    public ReportData append(String key, int value) {
        return put(key, value);
    }

    public ReportData append(String key, String value) {
        return put(key, value);
    }

    public ReportData append(String key, JSONArray value) {
        return put(key, value);
    }

    /**
     * The log server URL is read when the report is sent, not when it is built. Success and
     * failure are only logged, with no retry and nothing passed back to the caller.
     */
    public void startReport() {
        final String url = AdConfig2.getInstance().getServerEnvConfig().getLogServer();
        HttpHelper.send(new JsonObjectPostRequest(url, body, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.i("ReportData", "reported " + body);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.i("ReportData", "report failed " + error);
            }
        }));
    }
}
