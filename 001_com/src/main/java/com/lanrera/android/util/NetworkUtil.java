/*
 * Answers connectivity questions through ConnectivityManager, TelephonyManager and WifiManager:
 * whether any network or Wi-Fi is connected, a short network-type label, and MAC and IP address
 * strings. getNetworkType relies on getNetworkGeneration to grade cellular links. The WifiManager
 * lookups for MAC and IP run only when HybridSettings.isDebug() is true and otherwise give null.
 * The exception is the MAC on Marshmallow and later, which is first read from the wlan0 interface
 * whatever that setting is.
 */
package com.lanrera.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lanrera.android.hybrid.HybridSettings;
import com.lanrera.android.log.Logger2;

import java.net.NetworkInterface;
import java.net.SocketException;

public class NetworkUtil {

    /**
     * 判断网络是否已连接
     */
    public static boolean isNetworkConnected(Context context) {
        // Gives false if there is no manager, no active network, or an active network that is not
        // yet connected.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isConnected())
                return true;
        }
        return false;
    }

    public static boolean isNetworkAvailable(Context context) {
        return isNetworkConnected(context);
    }

    /**
     * 判断WiFi网络是否已连接
     */
    public static boolean isWifiConnected(Context context) {
        android.net.ConnectivityManager connManager = (android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager != null) {
            // Only the CONNECTED state counts; CONNECTING, DISCONNECTED or a missing Wi-Fi entry
            // all give false.
            android.net.NetworkInfo netInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            if (netInfo == null) return false;
            else if (netInfo.getState().equals(android.net.NetworkInfo.State.CONNECTED)) return true;
        }

        return false;
    }

    public static android.net.NetworkInfo.State getWifiState(Context context) {
        android.net.ConnectivityManager connManager = (android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager != null) {
            android.net.NetworkInfo netInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            // UNKNOWN covers both a missing manager and a missing Wi-Fi entry, so callers cannot
            // tell the two apart.
            if (netInfo == null) return android.net.NetworkInfo.State.UNKNOWN;
            else return netInfo.getState();
        }

        return android.net.NetworkInfo.State.UNKNOWN;
    }

    public static String getNetworkType(Context context) {
        // Stays empty for a connected network that is neither WIFI nor MOBILE, so callers get ""
        // rather than "none".
        String netType = "";
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            netType = "none";
        } else {
            String typeName = networkInfo.getTypeName();
            if (typeName.equalsIgnoreCase("WIFI")) {
                netType = "wifi";
            } else if (typeName.equalsIgnoreCase("MOBILE")) {

                // A non-empty default proxy host is labelled "wap" before the generation is ever
                // checked.
                if (!TextUtils.isEmpty(android.net.Proxy.getDefaultHost())) {
                    netType = "wap";
                } else {
                    int generation = getNetworkGeneration(context);
                    if (generation == 2) {
                        netType = "2g";
                    } else if (generation == 3) {
                        netType = "3g";
                    } else {
                        // getNetworkGeneration returns only 2, 3 or 4, so this branch is reached
                        // only for LTE.
                        netType = "4g";
                    }
                }
            }
        }
        return netType;
    }

    private static int getNetworkGeneration(Context context) {
        int result;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Types not listed, such as GPRS or EDGE, fall to the default and count as 2, which makes
        // getNetworkType report "2g".
        switch (tm.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_CDMA:
                //2G
                result = 2;
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                //3G
                result = 3;
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                //4G
                result = 4;
                break;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
            default:
                result = 2;
        }
        return result;
    }

    // 获取mac地址
    public static String getMacAddress(Context mContext) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                // The hardware address becomes colon-separated upper-case hex pairs, so bytes
                // 0x0A, 0xBC give "0A:BC".
                NetworkInterface iF = NetworkInterface.getByName("wlan0");
                if (iF != null) {
                    byte[] bytes = iF.getHardwareAddress();
                    if (bytes != null) {
                        StringBuilder mac = new StringBuilder();
                        for (byte b : bytes) {
                            if (mac.length() == 0) {
                                // %02X treats a negative byte as unsigned, so the byte -1 prints
                                // as "FF", not as a sign-extended value.
                                mac.append(String.format("%02X", b));
                            } else {
                                mac.append(String.format(":%02X", b));
                            }
                        }
                        return mac.toString();
                    }
                }
            } catch (SocketException e) {
                Logger2.error("NetworkUtil", "getMacAddress: " + e.toString());
            }
        }

        // Reached before Marshmallow, or when the interface, its address or the lookup is missing;
        // it still gives null unless debug mode is on.
        WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        if (wifi != null && HybridSettings.isDebug()) {
            WifiInfo info = wifi.getConnectionInfo();
            if (info != null) return info.getMacAddress();
        }

        return null;
    }

    //获取IP地址
    public static String getIpAddress(Context mContext) {
        WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        if (wifi != null && HybridSettings.isDebug()) {
            WifiInfo info = wifi.getConnectionInfo();
            if (info != null) {
                // The int is widened to long with sign extension, but formatIpAddress masks each
                // byte, so the high bits do not matter.
                int ipAddress = info.getIpAddress();
                return formatIpAddress(ipAddress);
            }
        }
        return null;
    }

    public static String formatIpAddress(long ipAddress) {
        return (ipAddress & 0xFF) + "." +
                ((ipAddress >> 8) & 0xFF) + "." +
                ((ipAddress >> 16) & 0xFF) + "." +
                (ipAddress >> 24 & 0xFF);
    }
}
