/*
 * Checked exception carrying an integer error code beside its message.
 */
package com.lanrera.zxbook.book;

public class BookException extends Exception {
    private int errorCode;

    public BookException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }
}
