/*
 * A checked SDK error with an optional numeric code. Constructors that take no code leave it at
 * -1, which getCode then returns.
 */
package com.talmetec.sdk.exception;

public class AdSdkException extends Exception {
    private int code = -1;

    public AdSdkException(String message) {
        super(message);
    }

    public AdSdkException(Throwable cause) {
        super(cause);
    }

    public AdSdkException(int code, Throwable cause) {
        super(cause);
        this.code = code;
    }

    public AdSdkException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
