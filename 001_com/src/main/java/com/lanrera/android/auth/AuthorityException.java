/*
 * A checked exception for authorization failures, built either from a message or by wrapping a
 * cause.
 */
package com.lanrera.android.auth;

import android.support.annotation.Keep;

/**
 * 授权异常
 */
@Keep
public class AuthorityException extends Exception {
    public AuthorityException(String detailMessage) {
        super(detailMessage);
    }

    public AuthorityException(Throwable throwable) {
        super(throwable);
    }

}
