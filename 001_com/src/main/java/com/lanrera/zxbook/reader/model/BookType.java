/*
 * Maps book formats to their file suffixes. fromPath lowercases the path and returns the first
 * constant, in declaration order, whose suffix ends it, and throws UnsupportedOperationException
 * when none does. fromChargeBean picks EPUB for one cpId value and TXT for any other.
 */
package com.lanrera.zxbook.reader.model;

import com.lanrera.zxbook.book.detail.BookDetailChargeBean;

public enum BookType {
    TXT(".txt"),
    EPUB(".epub"),
    FB2(".fb2"),
    RTF(".rtf"),
    MOBI(".mobi"),
    PRC(".prc"),
    PDF(".pdf"),
    AZW(".azw"),
    AZW3(".azw3");

    private String suffix;

    BookType(String suffix) {
        this.suffix = suffix;
    }

    public String getSuffix() {
        return suffix;
    }

    public static BookType fromPath(String path) throws UnsupportedOperationException {
        // A null path throws NullPointerException; toLowerCase uses the default locale.
        String loweredPath = path.toLowerCase();
        for (BookType bookType : BookType.values()) {
            if (loweredPath.endsWith(bookType.getSuffix())) {
                return bookType;
            }
        }
        throw new UnsupportedOperationException("unsupported book type, path = " + loweredPath);
    }

    public static BookType fromChargeBean(BookDetailChargeBean chargeBean) {
        final String dangDangCpId = "DANG_DANG";
        // equals is called on the constant, so a null cpId gives TXT; a null chargeBean throws
        // NullPointerException.
        if (dangDangCpId.equals(chargeBean.cpId)) {
            return EPUB;
        } else {
            return TXT;
        }
    }
}
