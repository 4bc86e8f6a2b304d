/*
 * Reads and writes one value under the key zx_did1 through DidStorage, which encrypts and mirrors
 * it.
 */
package com.lanrera.android.identity;

import android.content.Context;

/**
 * 本地存储did
 */
class DidPrefs {
    static String getDid(Context context) {
        return DidStorage.load(context, "zx_did1");
    }

    static void setDid(Context context, String value) {
        DidStorage.save(context, "zx_did1", value);
    }
}
