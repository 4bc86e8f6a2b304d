/*
 * A laid-out page: a TextRegion bounding the page, plus the paragraphs placed on it.
 */
package com.lanrera.zxbook.reader.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 精确到段落
 */
public class PageInfo extends TextRegion {

    /**
     * Starts empty and is never reassigned; getParagraphs hands out this same list, so callers
     * fill it in place.
     */
    private List<ParagraphInfo> paragraphs = new ArrayList<>();

    public List<ParagraphInfo> getParagraphs() {
        return paragraphs;
    }

    @Override
    public String toString() {
        return "PageInfo{" +
                "startPosition=" + getStartPosition() +
                ", endPosition=" + getEndPosition() +
                '}';
    }
}
