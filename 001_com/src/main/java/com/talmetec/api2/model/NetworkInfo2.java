/*
 * Builds the network part of an ad request as JSON. NetworkHelper supplies a numeric connection
 * type for the context and the name that matches that same number.
 */
package com.talmetec.api2.model;

import android.content.Context;

import com.talmetec.sdk.common.network.NetworkHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The network part of an ad request.
 */
public class NetworkInfo2 {
    public JSONObject toJson(Context context) throws JSONException {
        int type = NetworkHelper.getNetworkType(context);
        JSONObject json = new JSONObject();
        json.put("type", type);
        json.put("typeName", NetworkHelper.getNetworkTypeName(type));
        return json;
    }
}
