/*
 * Each call makes its own Cipher, so the two methods share no cipher state between threads.
 * encrypt turns any failure into an unchecked IllegalStateException. decrypt wraps bad Base64, a
 * wrong length or bad padding in the checked AESDecodeException, so callers must handle a body
 * that can't be read.
 */
package com.talmetec.sdk.common.helper;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The SDK server's body encryption: AES/ECB/PKCS5Padding under a fixed 16-byte key, as Base64 text.
 */
public class AES {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final SecretKeySpec KEY = new SecretKeySpec("talmetec-sdk-key".getBytes(UTF8), "AES");

    public static class AESDecodeException extends Exception {
        AESDecodeException(Throwable cause) {
            super(cause);
        }
    }

    public static String encrypt(String plain) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, KEY);
            // NO_WRAP keeps the output on one line and matches the NO_WRAP decode in decrypt.
            return Base64.encodeToString(cipher.doFinal(plain.getBytes(UTF8)), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decrypt(String text) throws AESDecodeException {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, KEY);
            // The decrypted bytes go back to UTF-8 text, which reverses encrypt.
            return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), UTF8);
        } catch (Exception e) {
            throw new AESDecodeException(e);
        }
    }
}
