/*
 * Reads the device's connectivity state. isOnline and isWifi answer yes or no about the active
 * network, and getNetWorkType maps it to one of the short type strings declared here. isOnline and
 * isWifi check ACCESS_NETWORK_STATE, and getNetWorkType checks only READ_PHONE_STATE. Without the
 * permission they return false or an empty string instead of failing. A mobile connection is
 * reported as wap when a default proxy host is set; otherwise it gets a generation label from the
 * telephony network type.
 */
package com.lanrera.android.stat.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.support.annotation.Keep;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

@Keep
public class NetworkUtils {

    public static final String NETWORK_TYPE_WAP = "wap"; // 2.g wap接入方式。接入点为： cmwap, uniwap, 3gwap <br/>
    public static final String NETWORK_TYPE_2G = "2g"; // 2.g net接入方式。接入点为： cmnet, uninet, ctnet <br/>
    public static final String NETWORK_TYPE_3G = "3g"; // 3g接入方式 <br/>
    public static final String NETWORK_TYPE_4G = "4g"; // 4g接入方式 <br/>
    public static final String NETWORK_TYPE_WIFI = "wifi"; // WIFI接入方式 <br/>
    public static final String NETWORK_TYPE_MOBILE = "mobile"; // 未知的移动设备接入方式，即可能是2.3gnet/wap或3g <br/>
    public static final String NETWORK_TYPE_UNKNOWN = "unknown"; //未知网络类型
    public static final String NETWORK_TYPE_INVALID = "none"; // 无网络 <br/>
    private static final String TAG = "NetworkUtils";

    public static boolean isOnline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service gives no answer, and it is reported as offline.
        if (connectivityManager == null) {
            return false;
        }
        try {
            // Without the permission the method reports offline rather than calling into the
            // service.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected();
        } catch (SecurityException e) {
            //抛出SecurityException时按在线处理
            return true;
        } catch (Throwable e) {
            // Any failure other than SecurityException above counts as offline.
            return false;
        }
    }

    public static boolean isWifi(Context context) {
        ConnectivityManager cMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cMgr == null) {
            return false;
        }
        try {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
            final NetworkInfo info = cMgr.getActiveNetworkInfo();
            // Only the type of the active network is compared; its connected state is not checked
            // here.
            return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
        } catch (Throwable e) {
            return false;
        }
    }

    public static String getNetWorkType(Context context) {
        String netType = "";
        // Returns an empty string, not NETWORK_TYPE_UNKNOWN, when the phone-state permission is
        // missing. Callers can therefore see three different no-answer values: empty, unknown and
        // none.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return netType;
        }
        ConnectivityManager cMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cMgr == null) {
            return NETWORK_TYPE_UNKNOWN;
        }
        NetworkInfo info = cMgr.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            String typeName = info.getTypeName();
            // Connected types other than WIFI and MOBILE match neither branch and keep the empty
            // string.
            if (typeName.equalsIgnoreCase("WIFI")) {
                netType = NETWORK_TYPE_WIFI;
            } else if (typeName.equalsIgnoreCase("MOBILE")) {
                // A non-empty default proxy host is taken as a WAP access point; otherwise the
                // telephony network type picks the generation.
                String proxyHost = Proxy.getDefaultHost();
                if (TextUtils.isEmpty(proxyHost)) {
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    if (telephonyManager == null) {
                        netType = NETWORK_TYPE_MOBILE;
                    } else {
                        netType = getNetworkClass(telephonyManager.getNetworkType());
                    }
                } else {
                    netType = NETWORK_TYPE_WAP;
                }

            }
        } else {
            // No active network, or one that is not connected, gives none.
            netType = NETWORK_TYPE_INVALID;
        }
        return netType;
    }

    /**
     * 获取网络制式
     */
    private static String getNetworkClass(int networkClass) {
        // Groups telephony constants into generations. For example, NETWORK_TYPE_LTE returns 4g,
        // HSPA returns 3g and EDGE returns 2g, while UNKNOWN and any value not listed return
        // mobile.
        switch (networkClass) {
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return NETWORK_TYPE_MOBILE;
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return NETWORK_TYPE_2G;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return NETWORK_TYPE_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
            case 19: // LTE_CA
                return NETWORK_TYPE_4G;
            default:
                return NETWORK_TYPE_MOBILE;
        }
    }
}
