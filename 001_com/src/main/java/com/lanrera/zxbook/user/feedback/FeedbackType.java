/*
 * Fixed feedback categories, each pairing a code from 0 to 4 with a Chinese display label; the
 * OTHER label asks for details.
 */
package com.lanrera.zxbook.user.feedback;

public enum FeedbackType {

    CHAPTER_REPEAT(0, "章节重复"),

    MISSING_CHAPTERS(1, "漏章"),

    CANNOT_READ(2, "购买后无法阅读"),

    GARBLED(3, "有乱码"),

    OTHER(4, "其他，请填写详细信息");


    int code;
    String label;

    private FeedbackType(int code, String label) {
        this.code = code;
        this.label = label;
    }

    public int getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }
}
