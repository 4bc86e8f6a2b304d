/*
 * Small string helpers: hex encoding and decoding, null-tolerant equality, number parsing with a
 * fallback, and fixed-scale decimal formatting.
 */
package com.lanrera.android.util;

import com.lanrera.android.log.Logger2;

import java.text.DecimalFormat;

public class StringUtil {
    private static final char[] HEX_DIGITS = {
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public static String toHexString(byte[] bytes) {
        final int len = bytes.length;
        char[] buffer = new char[len * 2];
        int index = 0;
        for (int i = 0; i < len; i++) {
            byte data = bytes[i];
            // Each byte gives two lowercase digits, high nibble first; the unsigned shift plus the
            // mask turns the byte 0xA5 (-91) into "a5".
            buffer[index++] = HEX_DIGITS[(data >>> 4) & 0x0F];
            buffer[index++] = HEX_DIGITS[data & 0x0F];
        }
        return new String(buffer);
    }

    public static byte[] hexToBytes(String md5) {
        // Two characters make one byte and an odd last character is ignored; "a5" parses to 165,
        // stored as the byte -91.
        byte[] bytes = new byte[md5.length() / 2];
        for (int i = 0; i < md5.length() / 2; i++) {
            String subStr = md5.substring(i * 2, i * 2 + 2);
            bytes[i] = (byte) Integer.parseInt(subStr, 16);
        }
        return bytes;
    }

    public static boolean equalsSafe(String text1, String text2) {
        // && binds tighter than ||, so two nulls give true and a null first argument with a
        // non-null second gives false.
        return text1 == text2 || text1 != null && text1.equals(text2);
    }

    public static long parseLong(String text, long defaultValue) {
        try {
            // The text is trimmed, so " 42 " parses; null or malformed text, caught as any
            // Exception, gives the default.
            return Long.parseLong(text.trim());
        } catch (Exception e) {
            Logger2.logWarn("parseLong: text = " + text);
            return defaultValue;
        }
    }

    public static int parseInt(String text, int defaultValue) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            Logger2.logWarn("parseInt: text = " + text);
            return defaultValue;
        }
    }

    public static String formatHundredths(int num) {
        // Divides by 100 and prints at most two decimals with trailing zeros dropped: 1234 gives
        // "12.34" and 1200 gives "12"; the decimal separator follows the default locale.
        float dbNum = num / 100f;
        DecimalFormat df = new DecimalFormat("#.##");
        return df.format(dbNum);
    }

    public static String formatTenths(int num) {
        // Same with one decimal: 15 gives "1.5" and 10 gives "1".
        float dbNum = num / 10f;
        DecimalFormat df = new DecimalFormat("#.#");
        return df.format(dbNum);
    }
}
