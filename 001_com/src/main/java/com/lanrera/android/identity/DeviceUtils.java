/*
 * Static entry point for device facts: display size and dp conversion, locale, build fields,
 * telephony identities per SIM slot, location and a persisted guest ID. Identifier calls go
 * through one lazily created DeviceProvider, chosen by the ROM check, and several results stay in
 * static fields after the first good read. Per-slot telephony lookups first map a slot to a
 * subscription value with getSubId. They then call hidden or vendor APIs by reflection, with the
 * call chosen by API level. Every reflective failure is logged and gives null or 0.
 */
package com.lanrera.android.identity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.AppHelper;
import com.lanrera.android.reflect.Reflect;
import com.lanrera.android.reflect.SystemProperties;

import java.util.Locale;

public class DeviceUtils {
    /**
     * Process-wide static caches; the Boolean fields stay null until their check has produced a
     * value.
     */
    private static DeviceProvider deviceProvider;
    private static String imei;
    private static String guestId;
    private static Boolean isFlymeRom;
    private static Boolean isProductInternational;

    /**
     * Chosen once: MeizuDeviceInfo when isFlymeRom() is true, otherwise DefaultDevice.
     */
    private static DeviceProvider getDeviceProvider() {
        if (deviceProvider == null) {
            if (isFlymeRom()) {
                deviceProvider = new MeizuDeviceInfo();
            } else {
                deviceProvider = new DefaultDevice();
            }
        }
        return deviceProvider;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getResolution(Context context) {
        DisplayMetrics metric = context.getResources().getDisplayMetrics();
        int width = metric.widthPixels;
        int height = metric.heightPixels;
        // Width then height in raw pixels, for example "1080*2340"; the order follows the current
        // orientation of the metrics.
        return width + "*" + height;
    }

    public static Rect getScreenRect(Context context) {
        // left and top stay 0 from the new Rect, so the rect covers the whole width and height of
        // the display metrics.
        Rect rect = new Rect();
        DisplayMetrics metric = context.getResources().getDisplayMetrics();
        rect.right = metric.widthPixels;
        rect.bottom = metric.heightPixels;
        return rect;
    }

    /**
     * 根据手机分辨率从dp的单位 转成为px(像素)
     */
    public static int dpToPx(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest: 10 dp at density 2.75 gives 27.5 + 0.5
        // = 28.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率 从px(像素)的单位 转成为dp
     */
    public static int pxToDp(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding in reverse: 28 px at density 2.75 gives about 10.18 + 0.5, which the cast
        // turns into 10.
        return (int) (pxValue / scale + 0.5f);
    }


    public static Locale getLocale(Context context) {
        Resources res = context.getResources();
        Configuration conf = res.getConfiguration();
        // This is the locale of the resources' configuration, which can differ from the
        // Locale.getDefault that getLocaleTag uses.
        return conf.locale;
    }

    public static String getLocaleString(Context context) {
        Locale locale = getLocale(context);
        return locale != null ? locale.toString() : null;
    }


    public static String getLanguage(Context context) {
        Locale locale = getLocale(context);
        if (locale == null || locale.getLanguage() == null) return null;
        return locale.getLanguage();
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getImei(Context context) {
        // These identifier getters delegate to the provider from getDeviceProvider, so caching and
        // fallbacks are those of that implementation.
        return getDeviceProvider().getImei(context);
    }

    public static String getSerial() {
        return getDeviceProvider().getSerial();
    }

    public static String getMacAddress(Context context) {
        return getDeviceProvider().getMacAddress(context);
    }


    public static String getDeviceModel() {
        return getDeviceProvider().getModel();
    }

    public static String getAndroidId(Context context) {
        return getDeviceProvider().getAndroidId(context);
    }

    @SuppressLint("HardwareIds")
    public static String getGuestDeviceId() {
        // A process-wide cache; only a non-null value short-circuits, so a call that ended with
        // null tries again next time.
        if (guestId != null) {
            return guestId;
        }
        Context context = AppHelper.getContext();
        guestId = getDeviceProvider().getGuestDeviceId(context);
        // A fresh non-empty ID is written to DidPrefs so it survives later permission loss; a null
        // or empty read falls back to the last stored value instead.
        if (null != guestId && guestId.length() > 0) {
            DidPrefs.setDid(context, guestId);
        } else {
            guestId = DidPrefs.getDid(context);
        }
        return guestId;
    }

    public static Location getLastKnownLocation(Context context) {
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                // Uses only the passive provider, so no location request is started; the result is
                // null when there is no service, no permission or no stored fix.
                return locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            }
        } catch (SecurityException e) {
            //NOP
        }
        return null;
    }

    /**
     * True means that android.os.BuildExt.isFlymeRom could be invoked and returned true. The answer
     * is cached after the first check.
     */
    public synchronized static boolean isFlymeRom() {
        if (isFlymeRom != null) {
            return isFlymeRom;
        }
        try {
            isFlymeRom = Boolean.TRUE.equals(Reflect.invokeStatic("android.os.BuildExt", "isFlymeRom", null));
        } catch (Exception e) {
            isFlymeRom = false;
            Logger2.warn("DeviceUtils", "isFlymeRom :" + e.toString());
        }
        return isFlymeRom;
    }

    public static synchronized boolean isProductInternational() {
        // Only a successful reflective result is cached; after an exception false is returned
        // without caching, and the check runs again on the next call.
        if (isProductInternational != null) {
            return isProductInternational;
        }
        try {
            isProductInternational = (Boolean) Reflect.invokeStatic("android.os.BuildExt", "isProductInternational", null);
            return isProductInternational;
        } catch (Exception e) {
            Logger2.warn("DeviceUtils", "isProductInternational :" + e.toString());
            return false;
        }
    }

    public static String getLocaleTag() {
        Locale locale = Locale.getDefault();
        // Lowercased language and country joined by a dash, for example "en-us"; an empty country
        // gives "en-".
        return locale.getLanguage().toLowerCase() + '-' + locale.getCountry().toLowerCase();
    }

    public static String getSubscriberId(Context context) {
        return getSubscriberIdBySlot(context, getDefaultSimSlot());
    }

    public static String getPhoneNumber(Context context) {
        return getPhoneNumberBySlot(context, getDefaultSimSlot());
    }

    public static int getDefaultSimSlot() {
        // The default slot is an int system property defaulting to 0; which property is read
        // depends on whether the API level is at least 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return SystemProperties.getPropertyInt("persist.radio.simswitch", 0);
        } else {
            return SystemProperties.getPropertyInt("persist.ril.gprs.setting", 0);
        }
    }

    public static String getSubscriberIdBySlot(Context context, int slot) {
        String subscriberId = null;
        // The slot is turned into a subscription value first; if that lookup fails getSubId gives
        // 0 and the query still goes ahead with it.
        int subId = getSubId(slot);
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // On API 22 and up SubscriptionManager.getSubId returns int[] and its first entry goes
            // to the hidden getSubscriberId(int); API 21 uses the long[] and long signatures, and
            // older levels call a vendor telephony class with a Context and the subscription
            // value.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                int[] subIds = (int[]) Reflect.invokeStaticMethod("android.telephony.SubscriptionManager", "getSubId", new Class[]{int.class}, new Object[]{subId});
                subscriberId = (String) Reflect.invoke(telephonyManager, "getSubscriberId", new Class[]{int.class}, new Object[]{subIds[0]});
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                long[] subIds = (long[]) Reflect.invokeStaticMethod("android.telephony.SubscriptionManager", "getSubId", new Class[]{int.class}, new Object[]{subId});
                subscriberId = (String) Reflect.invoke(telephonyManager, "getSubscriberId", new Class[]{long.class}, new Object[]{subIds[0]});
            } else {
                Class<?> cls = Class.forName("com.meizu.telephony.MzTelephonymanager");
                subscriberId = (String) Reflect.invokeMethod(
                        cls,
                        telephonyManager,
                        "getSubscriberId",
                        new Class[]{Context.class, int.class},
                        new Object[]{context, subId});
            }

        } catch (Exception e) {
            // Any failure, such as an empty array or a missing method, is logged here and null is
            // returned.
            Logger2.warn("DeviceUtils", "getIMSI: " + e);
        }
        return subscriberId;
    }

    public static String getPhoneNumberBySlot(Context context, int slot) {
        String number = null;
        int subId = getSubId(slot);
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Same three-way dispatch by API level as getSubscriberIdBySlot, calling the
            // line-number methods instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                int[] subIds = (int[]) Reflect.invokeStaticMethod("android.telephony.SubscriptionManager", "getSubId", new Class[]{int.class}, new Object[]{subId});
                number = (String) Reflect.invoke(telephonyManager, "getLine1NumberForSubscriber", new Class[]{int.class}, new Object[]{subIds[0]});
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                long[] subIds = (long[]) Reflect.invokeStaticMethod("android.telephony.SubscriptionManager", "getSubId", new Class[]{int.class}, new Object[]{subId});
                number = (String) Reflect.invoke(telephonyManager, "getLine1NumberForSubscriber", new Class[]{long.class}, new Object[]{subIds[0]});
            } else {
                Class<?> cls = Class.forName("com.meizu.telephony.MzTelephonymanager");
                number = (String) Reflect.invokeMethod(
                        cls,
                        telephonyManager,
                        "getLineNumber",
                        new Class[]{Context.class, int.class},
                        new Object[]{context, subId});
            }
        } catch (Exception e) {
            Logger2.warn("DeviceUtils", "getPhoneNumber: " + e.getMessage());
        }
        return number;
    }

    private static int getSubId(int slot) {
        int subId = 0;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The field name is built from the slot: slot 1 reads "SUB1" on API 21 and up or
                // "GEMINI_SIM_1" below; a missing field leaves 0.
                subId = (int) Reflect.getStaticField("com.android.internal.telephony.PhoneConstants", "SUB" + slot);
            } else {
                subId = (int) Reflect.getStaticField("com.android.internal.telephony.PhoneConstants", "GEMINI_SIM_" + slot);
            }
        } catch (Exception e) {
            Logger2.warn("DeviceUtils", "getSlotId: " + e.getMessage());
        }
        return subId;
    }

    public static String getImeiSafe(Context context) {
        // Separate from the provider's IMEI cache: this field holds the UdidManager.getUdid result
        // and is filled on the first non-null value.
        if (imei == null) {
            imei = UdidManager.getUdid(context);
        }
        return imei;
    }

    public static String getIdentifier(Context context) {
        // No local cache; each call asks UdidManager.getCachedUdid.
        return UdidManager.getCachedUdid(context);
    }
}
