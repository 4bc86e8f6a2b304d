// Stand-in for the DangDang EPUB engine's ParagraphText: a paragraph's text and char range.
package com.dangdang.reader.dread.data;

public class ParagraphText {
    private final String text;
    private final int start;
    private final int end;

    public ParagraphText(String text, int start, int end) {
        this.text = text;
        this.start = start;
        this.end = end;
    }

    public String getText() {
        return text;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }
}
