/*
 * Reader exception subtype for failures, built only from a message.
 */
package com.lanrera.zxbook.reader.error;

public class ReaderFailureException extends ReaderException {

    public ReaderFailureException(String msg) {
        super(msg);
    }
}
