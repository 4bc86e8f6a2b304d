/*
 * Bind failure whose message, when non-empty, becomes the toast text.
 */
package com.lanrera.zxbook.common.account;

public class BindAuthException extends Exception {
    public BindAuthException(String message) {
        super(message);
    }
}
