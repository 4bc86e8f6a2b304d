package com.talmetec.sdk.service.ad.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK server's data about an installed app.
 */
public class InstallInfo {
    public final JSONObject data;

    private InstallInfo(JSONObject data) {
        this.data = data;
    }

    public static InstallInfo build(String json) throws JSONException {
        return new InstallInfo(new JSONObject(json));
    }
}
