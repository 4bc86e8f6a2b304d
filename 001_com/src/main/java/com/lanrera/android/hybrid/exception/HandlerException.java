package com.lanrera.android.hybrid.exception;

/** A page call that can't be matched to a handler method or invoked. */
public class HandlerException extends Exception {
    public HandlerException(String message) {
        super(message);
    }

    public HandlerException(Throwable cause) {
        super(cause);
    }
}
