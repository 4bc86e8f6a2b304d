package com.lanrera.lib.dangdang.net;

/** Envelope of Dangdang's distribution API: code "0" is success. */
public class DDHttpResult<T> {
    public String code;
    public T data;
}
