/*
 * Base checked exception for reader errors, built from a message or a cause.
 */
package com.lanrera.zxbook.reader.error;

public class ReaderException extends Exception {

    public ReaderException(String message) {
        super(message);
    }

    public ReaderException(Throwable cause) {
        super(cause);
    }
}
