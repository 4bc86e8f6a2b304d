/*
 * Award failure after a successful bind; the message is optional toast text.
 */
package com.lanrera.zxbook.common.account;

public class BindAwardException extends Exception {
    public BindAwardException() {
        super();
    }

    public BindAwardException(String message) {
        super(message);
    }
}
