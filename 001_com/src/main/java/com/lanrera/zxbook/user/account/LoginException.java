/*
 * Checked exception for login failures, carrying either a message or a cause.
 */
package com.lanrera.zxbook.user.account;

public class LoginException extends Exception {
    public LoginException(String string) {
        super(string);
    }

    public LoginException(Throwable cause) {
        super(cause);
    }
}
