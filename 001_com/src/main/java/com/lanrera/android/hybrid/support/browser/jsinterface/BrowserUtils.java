/*
 * Collects device and locale facts and packs them into one JSON object. getCommonParameterJson
 * calls the other helpers, Build fields and DeviceUtils, stores each value as a string in a map,
 * and serialises the map with Gson.
 */
package com.lanrera.android.hybrid.support.browser.jsinterface;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.google.gson.Gson;
import com.lanrera.android.utils.device.DeviceUtils;
import com.lanrera.android.utils.reflect.SystemProperties;

import java.util.HashMap;
import java.util.Map;

@Keep
public class BrowserUtils {

    /**
     * 设备的语言
     *
     * @param context Context
     * @return 设备的语言
     */
    public static String getLanguage(Context context) {
        // Locale.toString joins language and country with '_', e.g. "zh_CN", while getCountry
        // returns only the country part.
        return context.getResources().getConfiguration().locale.toString();

    }

    /**
     * 设备的国家码
     *
     * @param context Context
     * @return 设备的国家码
     */
    public static String getCountry(Context context) {
        return context.getResources().getConfiguration().locale.getCountry();
    }

    /**
     * 设备屏幕大小
     *
     * @param context Context
     * @return 设备屏幕大小
     */
    public static String getScreenSize(Context context) {
        // In landscape the metrics report the long side as width, so the swap gives the same text
        // as portrait; e.g. width 1920 and height 1080 yield "1080x1920".
        boolean isLand = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return isLand ? dm.heightPixels + "x" + dm.widthPixels : dm.widthPixels + "x" + dm.heightPixels;
    }

    /**
     * 固件类型：优先取系统属性 ro.customize.isp
     */
    public static String getFirwareType(Context context) {
        String customizeIsp = SystemProperties.get("ro.customize.isp");
        String firwareType;
        // A non-empty ro.customize.isp value is returned unchanged; only when it is missing or
        // empty does the international check choose between the two fixed names.
        if (TextUtils.isEmpty(customizeIsp)) {
            if (DeviceUtils.isProductInternational()) {
                firwareType = "international";
            } else {
                firwareType = "normal";
            }
        } else {
            firwareType = customizeIsp;
        }

        return firwareType;
    }

    /**
     * 通用信息收集
     *
     * @param context Context
     * @return 通用信息
     */
    public static String getCommonParameterJson(Context context) {
        final Map<String, String> map = new HashMap<>();
        map.put("device_model", Build.DEVICE);// 机型
        map.put("firmware_type", BrowserUtils.getFirwareType(context));
        map.put("imei", DeviceUtils.getIMEI(context));
        map.put("language", getLanguage(context));// 手机语言
        map.put("locale", getCountry(context));// 手机国家码：CN、TW、US
        map.put("mzos", Build.DISPLAY);
        // Build.VERSION.SDK holds the API level as a string.
        map.put("os", Build.VERSION.SDK);
        map.put("screen_size", getScreenSize(context));// 设备屏幕大小
        map.put("sn", DeviceUtils.getSN());
        // sdk_name, sdk_v and sdk_vc are fixed strings sent with every call.
        map.put("sdk_name", "lib.compaign");
        map.put("sdk_v", "2.0.1");
        map.put("sdk_vc", "2000001");

        // Gson writes a flat object of string fields; with its default settings a null value, such
        // as a missing IMEI, is left out.
        return new Gson().toJson(map);
    }
}
