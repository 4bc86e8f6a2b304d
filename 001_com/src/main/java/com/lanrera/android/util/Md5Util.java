/*
 * Hashes text or a file's contents with MD5 and turns the 16-byte digest into 32 lower-case hex
 * digits. Any failure returns null instead of throwing, so callers must check for null.
 */
package com.lanrera.android.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class Md5Util {

    public static String md5Text(String text) {
        return md5(text, "UTF-8");
    }

    public static String md5(String text, String charset) {
        try {
            // An unknown charset name or a null text throws inside the try, and the catch turns
            // that into null.
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(charset)));
        } catch (Exception e) {
            return null;
        }
    }

    /** The lower-case hex MD5 of the file, or null when it can't be read. */
    public static String md5File(File file) {
        InputStream in = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // The file is read in 8192-byte chunks, so a large file is never held in memory at
            // once.
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                // Only the first n bytes are hashed, because the last read usually fills just part
                // of the buffer.
                md.update(buf, 0, n);
            }
            return hex(md.digest());
        } catch (Exception e) {
            return null;
        } finally {
            // This runs on success and on failure; in is still null when opening the file failed.
            IOUtil.closeQuietly(in);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // The mask turns a signed byte into 0..255, so byte -1 gives "ff" rather than a
            // sign-extended value, and %02x pads 10 to "0a".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
