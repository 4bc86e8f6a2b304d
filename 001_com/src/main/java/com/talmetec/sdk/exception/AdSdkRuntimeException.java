/*
 * An unchecked SDK error that carries only a message.
 */
package com.talmetec.sdk.exception;

public class AdSdkRuntimeException extends RuntimeException {
    public AdSdkRuntimeException(String message) {
        super(message);
    }
}
