/*
 * Checked reader exception with an optional integer error code, which stays 0 unless the
 * two-argument constructor sets it.
 */
package com.lanrera.zxbook.reader.error;

public class CodedReaderException extends Exception {
    private int errorCode = 0;

    public CodedReaderException(String msg) {
        super(msg);
    }

    public CodedReaderException(String msg, int code) {
        super(msg);
        errorCode = code;
    }

    public CodedReaderException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public int getErrorCode() {
        return errorCode;
    }
}
