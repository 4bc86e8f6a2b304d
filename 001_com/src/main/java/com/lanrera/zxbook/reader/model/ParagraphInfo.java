/*
 * A paragraph's span as a TextRegion, printed with both ends by toString.
 */
package com.lanrera.zxbook.reader.model;

public class ParagraphInfo extends TextRegion {

    @Override
    public String toString() {
        return "ParagraphInfo{" +
                "startPosition=" + getStartPosition() +
                ", endPosition=" + getEndPosition() +
                '}';
    }
}
