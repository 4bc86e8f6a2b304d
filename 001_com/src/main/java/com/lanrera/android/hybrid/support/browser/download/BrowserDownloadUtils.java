/*
 * Builds signed download URLs for a package or an app ID, and computes the request signature. Each
 * URL builder puts its query parameters plus the device SN and IMEI into a map, passes the map
 * with a key array to generateSign, and appends the result as the sign parameter. Parameters added
 * only to the URL text, such as source and category_id, are not signed. generateSign sorts
 * "key=value" pairs, joins them with '&', appends ':' and the encoded key string, and returns the
 * MD5 of that text.
 */
package com.lanrera.android.hybrid.support.browser.download;

import android.content.Context;
import android.support.annotation.Keep;

import com.lanrera.android.util.Md5Util;
import com.lanrera.android.utils.device.DeviceUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Keep
public class BrowserDownloadUtils {

    /**
     * Only these two values are expected: getUrlByPackageName picks the key array by comparing
     * with TYPE_APP and the host path by comparing with TYPE_GAME.
     */
    public static final int TYPE_APP = 0;
    public static final int TYPE_GAME = 1;

    /**
     * 根据包名/版本号拼接下载URL
     *
     * @param type        游戏或应用
     * @param packageName 包名
     * @param versionCode 版本号
     * @param context     Context
     * @return 最终拼接好的下载链接
     */
    public static String getUrlByPackageName(int type, String packageName, int versionCode, Context context) {
        HashMap<String, String> map = new HashMap<>();
        map.put("package_name", packageName);
        map.put("version_code", String.valueOf(versionCode));
        map.put("sn", String.valueOf(DeviceUtils.getSN()));
        map.put("imei", String.valueOf(DeviceUtils.getIMEI(context)));
        // Signs only package_name, version_code, sn and imei. String.valueOf turns a null SN or
        // IMEI into "null", the same text the URL below encodes.
        final String sign = generateSign(map, type == TYPE_APP ? SignKeys.APP_KEYS : SignKeys.GAME_KEYS);
        map.put("sign", sign);

        try {
            return (type == TYPE_GAME ?
                    "http://api-game.meizu.com/games/public/download" :
                    "http://api-app.meizu.com/apps/public/download")
                    + "?package_name=" + URLEncoder.encode(packageName, "utf-8")
                    + "&source=" + "1"
                    + "&version_code=" + URLEncoder.encode(String.valueOf(versionCode), "utf-8")
                    + "&sn=" + URLEncoder.encode(String.valueOf(DeviceUtils.getSN()), "utf-8")
                    + "&imei=" + URLEncoder.encode(String.valueOf(DeviceUtils.getIMEI(context)), "utf-8")
                    + "&sign=" + sign
                    + "&category_id=0&page_id=101&expand=0";
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java runtime must support, so this branch returning an
            // empty string is not expected in practice.
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 根据ID拼接下载URL
     *
     * @param appId   应用ID
     * @param context Context
     * @return 最终拼接好的下载链接
     */
    public static String getUrlByID(long appId, Context context) {
        HashMap<String, String> map = new HashMap<>();
        map.put("app_id", String.valueOf(appId));
        map.put("sn", String.valueOf(DeviceUtils.getSN()));
        map.put("imei", String.valueOf(DeviceUtils.getIMEI(context)));
        // The ID form always uses the app keys and signs only app_id, sn and imei.
        final String sign = generateSign(map, SignKeys.APP_KEYS);
        map.put("sign", sign);

        try {
            return "http://api-app.meizu.com/apps/public/download"
                    + "?app_id=" + URLEncoder.encode(String.valueOf(appId), "utf-8")
                    + "&source=" + "1"
                    + "&sn=" + URLEncoder.encode(String.valueOf(DeviceUtils.getSN()), "utf-8")
                    + "&imei=" + URLEncoder.encode(String.valueOf(DeviceUtils.getIMEI(context)), "utf-8")
                    + "&sign=" + sign
                    + "&category_id=0&page_id=101&expand=0";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 生成sign
     *
     * @param params key / value
     * @param keys   签名密钥
     * @return sign
     */
    public static String generateSign(HashMap<String, String> params, long[] keys) {
        // Null or empty input yields null instead of a hash; both URL builders always pass at
        // least three entries.
        if (params == null || params.isEmpty()) {
            return null;
        }

        List<String> pairList = new ArrayList<>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            pairList.add(entry.getKey() + "=" + entry.getValue());
        }
        // Sorting the pair strings makes the result independent of HashMap iteration order; e.g.
        // {sn=5, imei=7} always becomes "imei=7&sn=5".
        Collections.sort(pairList);

        StringBuilder paramSb = new StringBuilder();
        boolean firstFlag = true;
        for (String pair : pairList) {
            if (firstFlag) {
                firstFlag = false;
            } else {
                paramSb.append('&');
            }
            paramSb.append(pair);
        }

        final String keyStr = new SignKeyEncoder(keys).toString();
        String md5String = paramSb.append(':').append(keyStr).toString();
        // The hash is taken over the combined text encoded as UTF-8.
        return Md5Util.md5(md5String, "UTF-8");
    }
}
