package com.lanrera.android.hybrid.exception;

/** A handler method parameter without a usable annotation. */
public class ParamTypeException extends HandlerException {
    public ParamTypeException(String message) {
        super(message);
    }
}
