/*
 * Builds the device part of an ad request as a JSON object. It holds the platform, OS release,
 * brand, model, screen size in pixels and density from the context's display metrics, and the
 * app's package name.
 */
package com.talmetec.api2.model;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device part of an ad request.
 */
public class DeviceInfo {
    public JSONObject toJson(Context context) throws JSONException {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        JSONObject json = new JSONObject();
        json.put("os", "android");
        json.put("osVersion", Build.VERSION.RELEASE);
        json.put("brand", Build.BRAND);
        json.put("model", Build.MODEL);
        // Pixel sizes come from the current display metrics, so they follow the orientation at the
        // moment of the call.
        json.put("screenWidth", dm.widthPixels);
        json.put("screenHeight", dm.heightPixels);
        json.put("density", dm.density);
        json.put("packageName", context.getPackageName());
        return json;
    }
}
