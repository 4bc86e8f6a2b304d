/*
 * Serializes the JSON once in the constructor, then sends it as the UTF-8 body of a POST with a
 * JSON content type. StringRequest hands the reply back as text.
 */
package com.talmetec.sdk.common.http.toolbox;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONObject;

import java.nio.charset.Charset;

/**
 * POSTs a JSON object and hands back the reply text.
 */
public class JsonObjectPostRequest extends StringRequest {
    private final String body;

    public JsonObjectPostRequest(String url, JSONObject json, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, listener, errorListener);
        // A null object is sent as an empty JSON object.
        body = json == null ? "{}" : json.toString();
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        return body.getBytes(Charset.forName("UTF-8"));
    }
}
