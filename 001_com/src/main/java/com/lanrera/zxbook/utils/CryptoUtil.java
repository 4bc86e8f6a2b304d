/*
 * encrypt and decrypt both go through run, which builds a new Cipher on every call, so no cipher
 * state is shared between calls or threads.
 */
package com.lanrera.zxbook.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** AES (ECB, PKCS5 padding) with a key the caller gives. */
public class CryptoUtil {
    public static byte[] encrypt(byte[] data, byte[] key) throws Exception {
        return run(Cipher.ENCRYPT_MODE, data, key);
    }

    /**
     * Any failure gives an empty array here instead of an exception, while encrypt lets failures
     * propagate.
     */
    public static byte[] decrypt(byte[] data, byte[] key) {
        try {
            return run(Cipher.DECRYPT_MODE, data, key);
        } catch (Exception e) {
            return new byte[0];
        }
    }

    private static byte[] run(int mode, byte[] data, byte[] key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // AES keys must be 16, 24 or 32 bytes long; any other length makes init throw.
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(data);
    }
}
