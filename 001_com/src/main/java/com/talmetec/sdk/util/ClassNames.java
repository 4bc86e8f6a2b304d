/*
 * Small static helpers: pretty JSON text for logs, bounded random ints, an installed-app check and
 * two fixed package-name strings.
 */
package com.talmetec.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Random;

/**
 * Small helpers of the SDK: JSON text for the log, random numbers, installed apps.
 */
public class ClassNames {
    private static final Random RANDOM = new Random();

    /**
     * Text starting with "{" or "[" is parsed and printed again with a two-space indent; any other
     * text, or text that fails to parse, comes back trimmed, and null becomes "null".
     */
    public static String toJson(Object value) {
        String text = String.valueOf(value).trim();
        try {
            if (text.startsWith("{")) {
                return new JSONObject(text).toString(2);
            }
            if (text.startsWith("[")) {
                return new JSONArray(text).toString(2);
            }
        } catch (JSONException ignore) {
        }
        return text;
    }

    public static String format(Object value) {
        return toJson(value);
    }

    /** A random int from min (inclusive) to max (exclusive). */
    public static int between(int min, int max) {
        // For example, between(3, 7) gives 3 to 6. When max is not above min, as in between(5, 5),
        // it returns min, which also keeps nextInt from getting a bound of zero or less.
        return max <= min ? min : min + RANDOM.nextInt(max - min);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // that exception becomes false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getNames() {
        return "com.talmetec.sdk";
    }

    public static String getDebugNames() {
        return "com.talmetec.sdk.debug";
    }
}
