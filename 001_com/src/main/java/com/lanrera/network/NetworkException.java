/*
 * Unchecked wrapper used by HttpResultCallAdapter so I/O and HTTP failures escape without a throws
 * clause.
 */
package com.lanrera.network;

public class NetworkException extends RuntimeException {
    public NetworkException(Throwable t) {
        super(t);
    }
}
