/*
 * Marks an authorization the user cancelled. Because it extends AuthorityException, handlers for
 * the base type also catch it.
 */
package com.lanrera.android.auth;

import android.support.annotation.Keep;

/**
 * 授权取消异常
 */
@Keep
public class AuthorityCancelException extends AuthorityException {
    public AuthorityCancelException(String detailMessage) {
        super(detailMessage);
    }

    public AuthorityCancelException(Throwable throwable) {
        super(throwable);
    }
}
