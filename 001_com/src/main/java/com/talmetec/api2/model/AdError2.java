/*
 * An immutable error value holding a numeric code and a message, with two shared constants.
 * toString joins the two fields with a colon, so IMAGE_LOAD_FAILED prints as 50004, a colon, then
 * its text.
 */
package com.talmetec.api2.model;

public class AdError2 {
    public static final AdError2 DEFAULT = new AdError2(0, "");
    public static final AdError2 IMAGE_LOAD_FAILED = new AdError2(50004, "图片加载失败");

    private final int code;
    private final String message;

    public AdError2(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return code + ":" + message;
    }
}
