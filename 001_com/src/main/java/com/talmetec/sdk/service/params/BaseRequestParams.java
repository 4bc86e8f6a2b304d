/*
 * Builds the JSON fields that each SDK server request starts with: the host app's package name and
 * version name, a fixed sdk_version "1.0" and os "android". Each call returns a new object.
 */
package com.talmetec.sdk.service.params;

import android.content.Context;

import com.talmetec.sdk.client.AdClientContext;
import com.talmetec.sdk.common.helper.AppHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields every SDK server request starts with.
 */
public class BaseRequestParams {
    public static JSONObject create() throws JSONException {
        Context context = AdClientContext.getClientContext();
        JSONObject json = new JSONObject();
        json.put("pkg_name", context.getPackageName());
        json.put("app_version", AppHelper.getVersionName(context));
        json.put("sdk_version", "1.0");
        json.put("os", "android");
        return json;
    }
}
