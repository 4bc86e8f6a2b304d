/*
 * Per-user flags for red dots, kept as a JSON map from key to boolean in preferences. isPointShown
 * records each key it is asked about in knownKeys and treats a missing key as shown, writing true
 * for it. pruneKeys later rewrites the map, keeping only keys seen since the process started.
 * hasAnyPoint reports whether any stored flag is true. Every call reads and parses the whole map
 * again.
 */
package com.lanrera.zxbook.user.account;

import com.google.gson.reflect.TypeToken;
import com.lanrera.android.util.JsonUtil;
import com.lanrera.zxbook.utils.PreferenceUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class RedPointStore {
    static String keyPrefix = "user_red_point_";
    /**
     * Filled only by isPointShown; pruneKeys drops stored keys that are missing from this set.
     */
    static Set<String> knownKeys = new HashSet<>();

    public static boolean isPointShown(long userId, String key) {
        knownKeys.add(key);
        String json = PreferenceUtil.getString(storageKey(userId));
        Map<String, Boolean> pointMap = JsonUtil.fromJsonType(json, new TypeToken<Map<String, Boolean>>() {
        }.getType());
        if (pointMap != null && pointMap.containsKey(key)) {
            Boolean shown = pointMap.get(key);
            // A stored null reads as shown.
            return shown != null ? shown : true;
        } else {
            // The first query for a key stores true, so a new point stays shown until
            // setPointShown sets it false.
            setPointShown(userId, key, true);
            return true;
        }
    }

    public static void pruneKeys(long userId) {
        String json = PreferenceUtil.getString(storageKey(userId));
        Map<String, Boolean> pointMap = JsonUtil.fromJsonType(json, new TypeToken<Map<String, Boolean>>() {
        }.getType());
        // Nothing is written when there is no stored map or it is empty.
        if (pointMap != null && pointMap.size() > 0) {
            Map<String, Boolean> prunedMap = new HashMap<>();
            Set<String> currentKeys = pointMap.keySet();
            for (String key : currentKeys) {
                if (knownKeys.contains(key)) {
                    Boolean shown = pointMap.get(key);
                    if (shown != null) {
                        prunedMap.put(key, shown);
                    }
                }
            }
            json = JsonUtil.toJson(prunedMap);
            PreferenceUtil.putString(storageKey(userId), json);
        }
    }

    public static void setPointShown(long userId, String key, boolean shown) {
        String json = PreferenceUtil.getString(storageKey(userId));
        Map<String, Boolean> pointMap = JsonUtil.fromJsonType(json, new TypeToken<Map<String, Boolean>>() {
        }.getType());
        if (pointMap == null) {
            pointMap = new HashMap<>();
        }
        // Adds or overwrites this key, then writes the whole map back; a missing or unparsable map
        // starts from empty.
        pointMap.put(key, shown);
        json = JsonUtil.toJson(pointMap);
        PreferenceUtil.putString(storageKey(userId), json);
    }

    private static String storageKey(long userId) {
        // The prefix already ends in an underscore, so user 42 gives the key user_red_point__42.
        return keyPrefix + "_" + userId;
    }

    public static boolean hasAnyPoint(long userId) {
        String json = PreferenceUtil.getString(storageKey(userId));
        Map<String, Boolean> pointMap = JsonUtil.fromJsonType(json, new TypeToken<Map<String, Boolean>>() {
        }.getType());
        // No stored map counts as having a point, which matches the default of true in
        // isPointShown.
        if (pointMap == null) {
            return true;
        }
        for (Boolean value : pointMap.values()) {
            if (value) {
                return true;
            }
        }
        return false;
    }
}
