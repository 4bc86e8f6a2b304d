/*
 * Produces a persistent id. DidStorage under "zdid1" is checked first; on a miss, the session_udid
 * preference or a newly generated id is used and saved through DidStorage. Both paths set the
 * static sessionUdid, which holds the last id seen.
 */
package com.lanrera.android.identity;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lanrera.android.log.Logger2;

import java.util.UUID;

/**
 * udid 的读取与生成：先从本地存储读取，没有则使用 sp 中的 session udid 或新生成一个
 */
class UdidManager {

    static String sessionUdid;

    static String getUdid(Context context) {
        return loadUdid(context);
    }

    /**
     * Calls getUdid only to refresh sessionUdid and then returns that field, so an id still comes
     * back when getUdid returns null for lack of write permission.
     */
    static String getCachedUdid(Context context) {
        Logger2.info("zxk", "getUdidCompat: udid: " + getUdid(context) + ", sessionUdid: " + sessionUdid);
        return sessionUdid;
    }

    private synchronized static String loadUdid(Context context) {
        // The "-" tag removes hyphens from values read from the files.
        String content = DidStorage.loadContent(context, "zdid1", "-");
        if (content != null && content.length() > 0) {
            sessionUdid = content;
            saveSessionUdid(context, sessionUdid);
            return content;
        }
        String udid = createSessionUdid(context);
        boolean ok = DidStorage.saveEncrypted(context, "zdid1", udid, "-");
        // Without write permission nothing reaches DidStorage and null is returned, even though
        // the new id is already kept in session_udid and sessionUdid.
        if (ok) {
            return udid;
        }
        return null;
    }

    private synchronized static String createSessionUdid(Context context) {
        String savesSessionId = loadSessionUdid(context);
        if (!TextUtils.isEmpty(savesSessionId)) {
            sessionUdid = savesSessionId;
            return sessionUdid;
        }
        // Hyphens are removed from the random UUID, so its 8-4-4-4-12 groups become one
        // 32-character hex string.
        sessionUdid = UUID.randomUUID().toString().replaceAll("-", "");
        saveSessionUdid(context, sessionUdid);
        Logger2.debug("zxk", "init: " + sessionUdid);
        return sessionUdid;
    }

    private static String loadSessionUdid(Context context) {
        SharedPreferences pref = getPrefs(context);
        return pref.getString("session_udid", null);
    }

    private static void saveSessionUdid(Context context, String sessionUdid) {
        SharedPreferences pref = getPrefs(context);
        pref.edit().putString("session_udid", sessionUdid).apply();
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }
}
