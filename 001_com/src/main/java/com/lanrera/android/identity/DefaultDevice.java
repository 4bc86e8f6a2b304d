/*
 * Reads hardware and platform identifiers for DeviceUtils. Each lookup tries the newer platform
 * call first and then falls back to an older API, a system property or a setting. IMEI and serial
 * are kept in instance fields once found, and a null result is retried on the next call. MAC
 * lookup has two readers, one over network interfaces and one over WifiManager, and getMacAddress
 * picks between them by API level. Permission failures are logged rather than thrown.
 */
package com.lanrera.android.identity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lanrera.android.log.Logger2;
import com.lanrera.android.reflect.SystemProperties;

import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Locale;

public class DefaultDevice implements DeviceProvider {
    private String serialNumber;
    private String imei;
    private String guestId;

    @Override
    @SuppressLint("HardwareIds")
    public String getImei(Context context) {
        // Only a non-null result is cached, so after a failed or permission-denied read the next
        // call asks the telephony service again.
        if (imei != null) {
            return imei;
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // API 26 and up use getImei; older levels use getDeviceId.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                imei = tm.getImei();
            } else {
                imei = tm.getDeviceId();
            }
            // When telephony yields no ID, the ANDROID_ID secure setting is stored instead, so the
            // returned value is not always an IMEI.
            if (imei == null) {
                //获取androidId
                imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        } catch (SecurityException e) {
            // On SecurityException the field keeps whatever was set before the throw, normally
            // null, and that is returned.
            Logger2.error("DefaultDevice", "getImei error: " + e.getMessage());
        }
        return imei;
    }

    @Override
    public String getSerial() {
        if (serialNumber != null) {
            return serialNumber;
        }
        // On API 26 and up Build.getSerial needs a runtime permission and throws SecurityException
        // without it; older levels read the static Build.SERIAL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                String serial = Build.getSerial();
                // The Build.UNKNOWN placeholder is rejected so that the system-property fallback
                // below gets a chance.
                if (!Build.UNKNOWN.equals(serial)) {
                    serialNumber = serial;
                }
            } catch (SecurityException e) {
                Logger2.logError("getSerial error: " + e.getMessage());
            }
        } else {
            String serial = Build.SERIAL;
            if (!Build.UNKNOWN.equals(serial)) {
                serialNumber = serial;
            }
        }
        // Last resort is the ro.serialno property read through SystemProperties; a null result
        // leaves the field null so the next call retries, while an empty string is cached as is.
        if (serialNumber == null || serialNumber.length() == 0) {
            serialNumber = SystemProperties.getProperty("ro.serialno");
        }
        return serialNumber;
    }

    @Override
    public String getMacAddress(Context context) {
        if (context == null) {
            return "";
        }
        // Below API 23 only WifiManager is asked; from 23 the interface list is tried first and
        // WifiManager only when that gives null or empty.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) { // android sdk < 23
            return getMacBySystemInterface(context);
        } else {
            String macAddress = getMacByJavaApi();
            if (TextUtils.isEmpty(macAddress)) {
                macAddress = getMacBySystemInterface(context);
            }
            return macAddress;
        }
    }

    @TargetApi(9)
    private static String getMacByJavaApi() {
        // Interfaces are scanned in enumeration order and the first one named wlan0 or eth0
        // decides the result; any throwable, including a null enumeration, is logged and gives
        // null.
        try {
            Enumeration<NetworkInterface> networkInterfaces =
                    NetworkInterface.getNetworkInterfaces();
            while (networkInterfaces.hasMoreElements()) {
                NetworkInterface networkInterface = networkInterfaces.nextElement();
                if ("wlan0".equals(networkInterface.getName()) ||
                        "eth0".equals(networkInterface.getName())) {
                    byte[] addr = networkInterface.getHardwareAddress();
                    // A matching interface with no hardware address ends the scan with null,
                    // without looking for the other name.
                    if (addr == null || addr.length == 0) {
                        return null;
                    }
                    StringBuilder builder = new StringBuilder();
                    for (byte b : addr) {
                        // For a byte argument %02X prints the unsigned value, so {0x00, 0x1A,
                        // 0xBC} builds "00:1A:BC:"; the trailing colon is then cut and the text
                        // lowercased to "00:1a:bc".
                        builder.append(String.format("%02X:", b));
                    }
                    if (builder.length() > 0) {
                        builder.deleteCharAt(builder.length() - 1);
                    }
                    return builder.toString().toLowerCase(Locale.getDefault());
                }
            }
        } catch (Throwable e) {
            Logger2.error("DefaultDevice", "getMacByJavaAPI error: " + e.getMessage());
        }
        return null;
    }

    @SuppressLint("HardwareIds")
    private static String getMacBySystemInterface(Context context) {
        if (context == null) {
            return "";
        }
        try {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            return wifi.getConnectionInfo().getMacAddress();
        } catch (Throwable e) {
            Logger2.error("DefaultDevice", "getMacBySystemInterface error: " + e.getMessage());
            return "";
        }
    }

    @Override
    public String getModel() {
        return Build.MODEL;
    }

    /**
     * Reads ANDROID_ID through Settings.System and turns any throwable into ""; nothing is cached.
     */
    @Override
    public String getAndroidId(Context context) {
        try {
            return Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID);
        } catch (Throwable ignored) {
            return "";
        }
    }
    @Override
    @SuppressLint("MissingPermission")
    public String getGuestDeviceId(Context context) {
        // The field is cleared on every call, so nothing is cached here and there is no ANDROID_ID
        // fallback; DeviceUtils.getGuestDeviceId does the caching and persistence.
        guestId = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                guestId = tm.getImei();
            } else {
                guestId = tm.getDeviceId();
            }
        } catch (SecurityException e) {
            Logger2.error("DefaultDevice", "getGuestDeviceId error1: " + e.getMessage());
        }

        return guestId;
    }

}
