/*
 * Names the HTTP header keys the networking layer sends, mostly device and app metadata.
 * ACCESS_TOKEN, BASE_URL and REQUIRES_USER also act as per-request markers that
 * HttpCommonInterceptor reads and strips before the request leaves.
 */
package com.lanrera.network;

import android.support.annotation.Keep;

@Keep
public interface RequestHeader {

    String AUTHORIZATION = "Authorization";
    /**
     * Ends with a space; the interceptor appends the token directly, giving "Bearer abc" for token
     * abc.
     */
    String AUTHORIZATION_PREFIX = "Bearer ";
    String UID = "uid";
    String UNIQUE_ID = "unique_id";
    String ANDROID_ID = "android_id";
    String ZX_UDID = "zx_udid";
    String DEVICE_MODEL = "device_model";
    String ANDROID_VERSION = "os";
    String VERSION_NAME = "v";
    String VERSION_CODE = "vc";
    String APP_CHANNEL = "app_channel";
    String FIRST_APP_CHANNEL = "first_app_channel";
    String SCREEN_SIZE = "screen_size";
    String SN = "sn";
    String LANGUAGE = "language";
    String LOCALE = "locale";
    String IMEI = "imei";
    String LOCATION_LATITUDE = "location_latitude";
    String LOCATION_LONGITUDE = "location_longitude";
    /**
     * The value is the NetworkType enum name, e.g. "WIFI".
     */
    String NETWORK_TYPE = "net";
    String BRAND = "brand";
    String ACCESS_TOKEN = "access_token";
    String PACKAGE_NAME = "package_name";
    String GT_PUSH_ID = "gt_push_id";
    String MZ_PUSH_ID = "mz_push_id";
    /**
     * 不刷新token的标志
     */
    String DO_NOT_REFRESH_TOKEN = "do_not_refresh_token";

    /**
     * 请求将改用此header指定的scheme和host，发送请求前将从header中删除
     */
    String BASE_URL = "base_url";

    /**
     * 需要用户登录的接口，uid和accessToken不能为空，否则报错，加上此标志后发送请求前将从header中删除
     */
    String REQUIRES_USER = "requires_user";

}
