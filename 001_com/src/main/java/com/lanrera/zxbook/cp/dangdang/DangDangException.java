/*
 * Reader error that carries a numeric code; the download manager uses codes 1 to 4 to tell
 * failures apart.
 */
package com.lanrera.zxbook.cp.dangdang;

import com.lanrera.zxbook.reader.error.ReaderException;

public class DangDangException extends ReaderException {
    int errorCode;

    public DangDangException(int errorCode, String s) {
        super(s);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
