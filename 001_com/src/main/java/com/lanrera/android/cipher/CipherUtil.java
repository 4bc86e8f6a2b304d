/*
 * Encrypts and decrypts strings with AES in ECB mode with PKCS5 padding, using a key built from a
 * constant string's UTF-8 bytes, and carries ciphertext as Base64 with no line breaks. Any
 * exception, including null input, yields null.
 */
package com.lanrera.android.cipher;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** AES with the app's fixed key; text in and out as Base64. The *Safe forms give null on failure. */
public class CipherUtil {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final SecretKeySpec KEY = new SecretKeySpec("zx.lanrera.cbook".getBytes(UTF8), "AES");

    public static String encryptSafe(String text) {
        try {
            // A new Cipher is made on each call, so concurrent callers share no cipher state.
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, KEY);
            return Base64.encodeToString(c.doFinal(text.getBytes(UTF8)), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    public static String decryptSafe(String text) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, KEY);
            // Ciphertext under another key or that is corrupted fails the padding check and
            // throws, so the result is null rather than garbled text.
            return new String(c.doFinal(Base64.decode(text, Base64.NO_WRAP)), UTF8);
        } catch (Exception e) {
            return null;
        }
    }
}
