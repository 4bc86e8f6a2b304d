/*
 * An AuthException subtype that carries only a message.
 */
package com.lanrera.android.auth;

public class AuthFailureException extends AuthException {
    public AuthFailureException(String message) {
        super(message);
    }
}
