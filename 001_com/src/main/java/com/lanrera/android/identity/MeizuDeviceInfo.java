/*
 * Overrides DefaultDevice's identifier getters with vendor-specific lookups, and each falls back
 * to the superclass when its own sources give nothing. IMEI and guest device id come from
 * reflective calls on two telephony manager classes, the model from a reflective static field, the
 * serial from a system property or Build, and the MAC address from the wlan0 interface or
 * WifiManager. IMEI and model are cached in static fields shared by every instance, so later calls
 * skip the reflection. The guest device id is cached per instance.
 */
package com.lanrera.android.identity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.lanrera.android.log.Logger2;
import com.lanrera.android.reflect.Reflect;
import com.lanrera.android.reflect.SystemProperties;

import java.net.NetworkInterface;
import java.net.SocketException;

class MeizuDeviceInfo extends DefaultDevice {

    private static String model;
    private static String cachedImei;
    private String guestDeviceId;

    @Override
    public String getImei(Context context) {
        // Any non-null cached value is returned without retrying, even an empty string left by the
        // superclass.
        if (cachedImei != null) return cachedImei;

        try {
            // Exceptions from a missing class or method are only logged, leaving cachedImei as it
            // was.
            cachedImei = (String) Reflect.invokeStatic(
                    "android.telephony.MzTelephonyManager", "getDeviceId", null);
        } catch (Exception e) {
            Log.e("MzDevice", "getIMEI :" + e.getMessage());
        }

        // The second class name differs in package and casing; it is tried only when the first
        // call gave null or an empty string.
        if (TextUtils.isEmpty(cachedImei)) {
            try {
                cachedImei = (String) Reflect.invokeStatic(
                        "com.meizu.telephony.MzTelephonymanager", "getDeviceId", null);
            } catch (Exception e) {
                Log.e("MzDevice", "getIMEI :" + e.getMessage());
            }
        }

        if (cachedImei != null && cachedImei.length() > 0) return cachedImei;
        Log.e("MzDevice", "Get Mz Device IMEI " + cachedImei);
        // The superclass result is cached even when empty; a null result makes the next call run
        // the reflection again.
        cachedImei = super.getImei(context);
        return cachedImei;
    }

    @Override
    public String getSerial() {
        if (Build.VERSION.SDK_INT >= 26) {
            try {
                // The ro.serialno property is preferred; Build.getSerial is reached only when the
                // property is null or empty.
                String systemSerialNo = SystemProperties.getProperty("ro.serialno");
                if (systemSerialNo != null && systemSerialNo.length() != 0) {
                    return systemSerialNo;
                }
                @SuppressLint("MissingPermission") String serial = Build.getSerial();
                return serial;
            } catch (SecurityException e) {
                Logger2.error("MzDevice", "", e);
                // Build.getSerial throws SecurityException without the phone-state permission, and
                // that case yields an empty string rather than null.
                return "";
            }
        } else {
            return Build.SERIAL;
        }
    }

    @Override
    public String getMacAddress(Context context) {
        String macSerial = null;
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                NetworkInterface networkInterface = NetworkInterface.getByName("wlan0");
                byte[] addr = networkInterface != null ? networkInterface.getHardwareAddress() : null;
                if (addr != null) {
                    // Each byte becomes two uppercase hex digits, with colons after the first:
                    // bytes 0x0A, 0x1B, 0xC2 give "0A:1B:C2".
                    StringBuilder buf = new StringBuilder();
                    for (byte b : addr) {
                        if (buf.length() == 0) {
                            buf.append(String.format("%02X", b));
                        } else {
                            buf.append(String.format(":%02X", b));
                        }
                    }
                    macSerial = buf.toString();
                    return macSerial;
                }
            } catch (SocketException e) {
                Log.e("MzDevice", "getMacAddress: " + e.toString());
            }
        }

        // Reached below API 23, and also when wlan0 is missing, gives no address or its lookup threw.
        Context appContext = context.getApplicationContext();
        // The application context is used for the service lookup; null is returned when neither
        // source gives an address.
        WifiManager wifi = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
        if (wifi != null) {
            @SuppressLint("MissingPermission") WifiInfo info = wifi.getConnectionInfo();
            if (info != null) {
                macSerial = info.getMacAddress();
            }
        }
        return macSerial;
    }

    @Override
    public String getModel() {
        // A model found once is reused by every instance for the life of the process.
        if (model != null) {
            return model;
        }
        try {
            model = (String) Reflect.getStaticField("android.os.BuildExt", "MZ_MODEL");
        } catch (Exception e) {
            Logger2.warn("MzDevice", "getModel error: " + e.getMessage());
        }
        // A field value of "unknown", in any letter case, is treated like a missing field, and the
        // superclass result is then cached.
        if (model == null || model.equalsIgnoreCase("unknown")) {
            model = super.getModel();
        }
        return model;
    }

    @Override
    public String getGuestDeviceId(Context context) {
        // An instance field, unlike cachedImei and model, so each instance queries again.
        if (TextUtils.isEmpty(guestDeviceId)) {
            try {
                // The first attempt passes null for both parameter types and arguments, so it
                // calls a getDeviceId that takes no arguments.
                guestDeviceId = (String) Reflect.invokeStaticMethod(
                        "android.telephony.MzTelephonyManager", "getDeviceId", null, null);
            } catch (Exception e) {
                Logger2.error("MzDevice", "getGuestDeviceId error1: " + e.getMessage());
            }
        }
        if (TextUtils.isEmpty(guestDeviceId)) {
            try {
                // The second attempt calls getDeviceId(Context, int) with the given context and 0.
                guestDeviceId = (String) Reflect.invokeStaticMethod(
                        "com.meizu.telephony.MzTelephonymanager", "getDeviceId",
                        new Class[]{Context.class, int.class}, new Object[]{context, 0});
            } catch (Exception e) {
                Logger2.error("MzDevice", "getGuestDeviceId error2: " + e.getMessage());
            }
        }
        // DefaultDevice is consulted only when both reflective calls gave null or an empty string.
        if (TextUtils.isEmpty(guestDeviceId)) {
            guestDeviceId = super.getGuestDeviceId(context);
        }

        return guestDeviceId;
    }
}
