/*
 * Builds a request signature: keys are sorted, each key and value is URL-encoded as UTF-8 and
 * joined with no separators, the private key is appended, and the MD5 text is upper-cased, so
 * {b=2, a=1} with key K hashes "a1b2K".
 */
package com.lanrera.android.hybrid.utils;

import android.text.TextUtils;

import com.lanrera.android.util.Md5Util;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SignUtil {
    public static String sign(Map<String, String> params, String privateKey) {
        // Yields null for a null or empty map or an empty key.
        if (params == null || params.size() == 0 || TextUtils.isEmpty(privateKey)) return null;

        List<String> keys = new ArrayList<>(params.keySet());
        Collections.sort(keys);

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            String value = params.get(key);

            try {
                // A null value makes URLEncoder throw, so the whole signature becomes null, as it
                // does for any encoding failure.
                sb.append(URLEncoder.encode(key, "UTF-8")).append(URLEncoder.encode(value, "UTF-8"));
            } catch (Exception e) {
                return null;
            }
        }

        return Md5Util.md5Text(sb.append(privateKey).toString()).toUpperCase();
    }
}
