package com.lanrera.lib.dangdang;

import android.content.Context;

import com.lanrera.android.util.Md5Util;
import com.lanrera.lib.dangdang.config.DangUrlProvider;

import java.io.File;

/**
 * Parameters of Dangdang's distribution API (saler account, device key, request checksum) and the
 * local places of a downloaded book and its certificate.
 */
public class CssAssets {
    public static String getSalerId(DangUrlProvider provider) {
        return provider.getDangUrl().isTest() ? "YOUR_TEST_SALER_ID" : "YOUR_SALER_ID";
    }

    public static String getDeviceKey(DangUrlProvider provider) {
        return provider.getDangUrl().isTest() ? "YOUR_TEST_DEVICE_KEY" : "YOUR_DEVICE_KEY";
    }

    public static String getBookPath(Context context, String mediaId, boolean full) {
        return new File(context.getFilesDir(), "dangdang/" + mediaId + (full ? "_full" : "_try") + ".epub").getPath();
    }

    public static String getCertPath(Context context, String mediaId, boolean full) {
        return new File(context.getFilesDir(), "dangdang/" + mediaId + (full ? "_full" : "_try") + ".cert").getPath();
    }

    public static String getCheckSum(String uid, String deviceId, String deviceKey, String isFull, String mediaId, String salerId) {
        return Md5Util.md5Text(uid + deviceId + deviceKey + isFull + mediaId + salerId);
    }

    /** The form body of the certificate request. */
    public static String buildCertRequest(Context context, String imei, String mediaId, boolean full, String salerId, String deviceKey, String uid) {
        return "mediaId=" + mediaId + "&deviceId=" + imei + "&isFull=" + full + "&salerId=" + salerId + "&salerUserId=" + uid
                + "&checkSum=" + getCheckSum(uid, imei, deviceKey, String.valueOf(full), mediaId, salerId);
    }
}
