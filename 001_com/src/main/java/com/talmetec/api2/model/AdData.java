/*
 * Parses the ad server's JSON reply into public fields and nested objects, and also carries the
 * request that produced it and, for splashes, a decoded bitmap. parse reads code, msg and each
 * entry of ads, and builds an AdMaterial from each entry's material object. AdItem reads the
 * shared text fields and URL lists, and AdMaterial, its subclass, adds imageUrl and url. Missing
 * keys give defaults instead of errors: -1 for code, empty strings and lists, false or 0, and null
 * material.
 */
package com.talmetec.api2.model;

import android.graphics.Bitmap;

import com.talmetec.api2.request.ApiRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The own ad server's answer: {"code":200,"msg":..,"ads":[{"material":{..}}]}; code 200 is success.
 */
public class AdData {
    public int code;
    public String msg;
    /**
     * Starts empty, so hasAds is false when the reply has no ads array.
     */
    public List<Ad> ads = new ArrayList<>();
    /** The splash image, once loaded. */
    public Bitmap bitmap;
    /**
     * Not part of the JSON: set after parsing, and returned unchanged by both getRequest and
     * getAdRequest.
     */
    private ApiRequest request;

    public static AdData parse(String text) throws JSONException {
        JSONObject json = new JSONObject(text);
        AdData data = new AdData();
        // A missing code gives -1, so isSuccess is false.
        data.code = json.optInt("code", -1);
        data.msg = json.optString("msg");
        JSONArray array = json.optJSONArray("ads");
        // A missing or non-array ads key leaves the list empty, while an entry that is not an
        // object makes getJSONObject throw JSONException.
        for (int i = 0; array != null && i < array.length(); i++) {
            Ad ad = new Ad();
            JSONObject material = array.getJSONObject(i).optJSONObject("material");
            // An ad without a material object keeps null, and getMaterial then returns null.
            ad.material = material == null ? null : new Ad.AdMaterial(material);
            data.ads.add(ad);
        }
        return data;
    }

    public boolean isSuccess() {
        return code == 200;
    }

    public boolean hasAds() {
        return !ads.isEmpty();
    }

    public void setRequest(ApiRequest request) {
        this.request = request;
    }

    public ApiRequest getRequest() {
        return request;
    }

    public ApiRequest getAdRequest() {
        return request;
    }

    public static class Ad {
        AdMaterial material;

        public AdMaterial getMaterial() {
            return material;
        }

        /**
         * One ad's content, links and tracking URLs.
         */
        public static class AdItem {
            public String title;
            public String desc;
            public String landingPage;
            public String packageName;
            public List<String> clickTrackUrls;
            public List<String> exposureUrls;
            public List<String> downloadStartUrls;
            public List<String> downloadCompletedUrls;
            public List<String> installerStartUrls;
            public List<String> installUrls;
            List<String> imageUrls;
            List<String> mediaUrls;
            List<String> clickUrls;
            boolean clickRequired;
            String deepLink;
            int clickMode;
            String clickId;
            String downloadUrl;

            /**
             * Every field is read with opt methods, so a missing key gives an empty string, an
             * empty list, false or 0 rather than an exception.
             */
            AdItem(JSONObject json) {
                title = json.optString("title");
                desc = json.optString("desc");
                landingPage = json.optString("landingPage");
                packageName = json.optString("packageName");
                clickTrackUrls = list(json, "clickTrackUrls");
                exposureUrls = list(json, "exposureUrls");
                downloadStartUrls = list(json, "downloadStartUrls");
                downloadCompletedUrls = list(json, "downloadCompletedUrls");
                installerStartUrls = list(json, "installerStartUrls");
                installUrls = list(json, "installUrls");
                imageUrls = list(json, "imageUrls");
                // A lone imageUrl string stands in when imageUrls is missing or empty, so
                // {"imageUrl":"a"} gives ["a"].
                if (imageUrls.isEmpty() && json.has("imageUrl")) {
                    imageUrls.add(json.optString("imageUrl"));
                }
                mediaUrls = list(json, "mediaUrls");
                clickUrls = list(json, "clickUrls");
                clickRequired = json.optBoolean("clickRequired");
                deepLink = json.optString("deepLink");
                clickMode = json.optInt("clickMode");
                clickId = json.optString("clickId");
                downloadUrl = json.optString("downloadUrl");
            }

            /**
             * Always returns a new mutable list, empty for a missing or non-array key; the
             * constructor relies on this when it adds imageUrl.
             */
            static List<String> list(JSONObject json, String key) {
                List<String> list = new ArrayList<>();
                JSONArray array = json.optJSONArray(key);
                for (int i = 0; array != null && i < array.length(); i++) {
                    list.add(array.optString(i));
                }
                return list;
            }

            public List<String> imageUrlList() {
                return imageUrls;
            }

            public List<String> mediaUrlList() {
                return mediaUrls;
            }

            public List<String> clickUrlList() {
                return clickUrls;
            }

            public boolean isClickRequired() {
                return clickRequired;
            }

            public String getDeepLink() {
                return deepLink;
            }

            public int getClickMode() {
                return clickMode;
            }

            public String getClickId() {
                return clickId;
            }

            public String getDownloadUrl() {
                return downloadUrl;
            }

            /**
             * Returns the same list as installerStartUrls.
             */
            public List<String> getApkInstallerUrls() {
                return installerStartUrls;
            }
        }

        /**
         * The creative: its image (splash, feed) or video URL (reward video).
         */
        public static class AdMaterial extends AdItem {
            String imageUrl;
            String url;

            /**
             * super reads the shared fields first; imageUrl is then kept as a separate string as
             * well, empty when the key is missing.
             */
            AdMaterial(JSONObject json) {
                super(json);
                imageUrl = json.optString("imageUrl");
                url = json.optString("url");
            }

            public String getImageUrl() {
                return imageUrl;
            }

            public String getUrl() {
                return url;
            }
        }
    }
}
