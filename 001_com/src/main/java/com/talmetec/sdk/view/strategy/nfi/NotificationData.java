package com.talmetec.sdk.view.strategy.nfi;

import android.graphics.Bitmap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * How the server wants the install reminder shown: displayType -1 none, 2 big image, other the
 * app's icon and name; the images for an app still to install and for an installed one.
 */
public class NotificationData {
    private int displayType;
    private String installImageUrl;
    private String launchImageUrl;
    private Bitmap installImage;
    private Bitmap launchImage;

    public static NotificationData parse(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        NotificationData data = new NotificationData();
        data.displayType = o.optInt("displayType", -1);
        data.installImageUrl = o.optString("installImageUrl");
        data.launchImageUrl = o.optString("launchImageUrl");
        return data;
    }

    public int getDisplayType() {
        return displayType;
    }

    public String getInstallImageUrl() {
        return installImageUrl;
    }

    public String getLaunchImageUrl() {
        return launchImageUrl;
    }

    public Bitmap getInstallImage() {
        return installImage;
    }

    public void setInstallImage(Bitmap installImage) {
        this.installImage = installImage;
    }

    public Bitmap getLaunchImage() {
        return launchImage;
    }

    public void setLaunchImage(Bitmap launchImage) {
        this.launchImage = launchImage;
    }

    @Override
    public String toString() {
        return "NotificationData{displayType=" + displayType + "}";
    }
}
