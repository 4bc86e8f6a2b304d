/*
 * Holds this SDK's version as marked static constants, and reads the same constants from another
 * package through ConfigProvider.
 */
package com.lanrera.android.hybrid.data.crossprocess;

import android.content.Context;
import android.support.annotation.Keep;

@Keep
public class SdkVersionData {
    @CrossProcessField
    public static final String SDK_VERSION_NAME = "1.0.17";
    @CrossProcessField
    public static final int SDK_VERSION_CODE = 1000017;

    /**
     * Returns 0 when the other package gives no answer or a non-integer one, because
     * Integer.parseInt throws on null and bad text. The field name string must match the declared
     * constant exactly.
     */
    public static int getPackageSdkVersionCode(Context context, String packageName) {
        int code = 0;
        String value = ConfigProvider.queryConfigValue(context, packageName, SdkVersionData.class.getName(), "SDK_VERSION_CODE");
        try {
            code = Integer.parseInt(value);
        } catch (Exception e) {
            //ignore
        }
        return code;
    }


    /**
     * Returns null when the other package has no reachable provider or no such marked field.
     */
    public static String getPackageSdkVersionName(Context context, String packageName) {
        return ConfigProvider.queryConfigValue(context, packageName, SdkVersionData.class.getName(), "SDK_VERSION_NAME");
    }
}
