/*
 * Collects a snapshot of this device when the object is constructed. It keeps a random per-install
 * id in the "stat" preferences, reads hardware identifiers only when permission allows, and copies
 * build properties, the SDK level and a language_country string. All the work happens in the
 * constructor, so the values reflect that moment. getLocationLanguage can also be called on its
 * own.
 */
package com.lanrera.android.stat.prop;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.Keep;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;

import com.lanrera.android.identity.DeviceUtils;

import java.util.Locale;
import java.util.UUID;

@Keep
public class Device {
    /**
     * Random UUID is created on first use and then reused from preferences, so it stays the same
     * across launches until app data is cleared.
     */
    String udid;
    /**
     * Stays null below Android O or when READ_PHONE_STATE is not granted.
     */
    String sn;
    /**
     * imei and mac both stay null unless READ_PHONE_STATE is granted, on any API level.
     */
    String imei;
    String mac;

    //system props
    String brand;
    String device;
    String product;
    String board;
    String model;
    String manufacturer;

    /**
     * API level, for example 26 on Android 8.0.
     */
    int osVersion;
    String lla;

    public Device(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("stat", Context.MODE_PRIVATE);
        // apply() writes to disk asynchronously but updates the in-memory preferences at once, so
        // a second Device built right after this one reads the same id.
        String id = prefs.getString("UUID", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("UUID", id).apply();
        }
        this.udid = id;

        // Build.getSerial exists only from API 26 and also needs READ_PHONE_STATE, so both checks
        // come before the call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PermissionChecker.PERMISSION_GRANTED) {
                this.sn = Build.getSerial();
            }
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            this.imei = DeviceUtils.getImei(context);
            this.mac = DeviceUtils.getMacAddress(context);
        }

        this.brand = Build.BRAND;
        this.device = Build.DEVICE;
        this.product = Build.PRODUCT;
        this.board = Build.BOARD;
        this.model = Build.MODEL;
        this.manufacturer = Build.MANUFACTURER;
        this.osVersion = Build.VERSION.SDK_INT;

        this.lla = getLocationLanguage(context);
    }

    /**
     * Reads the locale from the current resource configuration. English in the US gives "en_US",
     * and a locale with no country gives "en_". The null guards turn a missing part into an empty
     * string instead of "null".
     */
    public static String getLocationLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        String country = locale.getCountry();
        if (language == null) {
            language = "";
        }
        if (country == null) {
            country = "";
        }
        return language + "_" + country;
    }

}
