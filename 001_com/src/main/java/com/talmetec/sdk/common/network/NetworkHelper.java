/*
 * Maps the active connection to one of four codes, and maps codes to short names. No active
 * network, or one that is not connected, gives NONE. A SecurityException, thrown when the app may
 * not query connectivity, gives OTHER.
 */
package com.talmetec.sdk.common.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkHelper {
    public static final int NONE = 0;
    public static final int WIFI = 1;
    public static final int MOBILE = 2;
    public static final int OTHER = 3;

    public static int getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return NONE;
            }
            // Example: an Ethernet connection is neither Wi-Fi nor mobile, so it yields OTHER.
            return info.getType() == ConnectivityManager.TYPE_WIFI ? WIFI
                    : info.getType() == ConnectivityManager.TYPE_MOBILE ? MOBILE : OTHER;
        } catch (SecurityException e) {
            return OTHER;
        }
    }

    public static String getNetworkTypeName(int type) {
        switch (type) {
            case NONE:
                return "none";
            case WIFI:
                return "wifi";
            case MOBILE:
                return "mobile";
            // Any code outside 0 to 2 is named other, including OTHER itself.
            default:
                return "other";
        }
    }
}
