/*
 * Normalises text by converting full-width characters to ASCII forms and tests whether a string
 * contains a digit.
 */
package com.lanrera.zxbook.utils;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextUtil {
    /**
     * 中文符号转英文, eg. 标点符号，全角空格等
     */
    public static String toHalfWidth(String src) {
        char[] c = src.toCharArray();
        for (int i = 0; i < c.length; i++) {
            // A null src throws on toCharArray; the ideographic space and the two double angle
            // brackets are mapped one by one, since they lie outside the full-width block.
            if (c[i] == '\u3000') {
                c[i] = ' ';
            } else if ('\u300a' == c[i]) {
                c[i] = '<';
            } else if ('\u300b' == c[i]) {
                c[i] = '>';
            } else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
                c[i] = (char) (c[i] - 65248);
            }
        }
        return new String(c);
    }

    /**
     * 是否包含数字
     */
    public static boolean containsDigit(String s) {
        if (TextUtils.isEmpty(s)) {
            return false;
        }
        // matches needs the whole string to fit, so the leading and trailing ".*" let the digit be
        // anywhere; empty or null input returns false before this.
        String str = ".*\\d+.*";
        Pattern pattern = Pattern.compile(str);
        Matcher matcher = pattern.matcher(s);
        return matcher.matches();
    }
}
