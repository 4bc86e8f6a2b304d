package com.lanrera.network;

/**
 * Envelope of every server answer: code 200 is success, value holds the payload.
 */
public class HttpResultBean<T> {
    private int code;
    private String message;
    private T value;

    public boolean isSuccess() {
        return code == 200;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getValue() {
        return value;
    }
}
