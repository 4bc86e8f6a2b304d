/*
 * Checked exception for authorization failures, built from a message or a cause.
 */
package com.lanrera.android.auth;

public class AuthException extends Exception {
    public AuthException(String message) {
        super(message);
    }

    public AuthException(Throwable throwable) {
        super(throwable);
    }
}
