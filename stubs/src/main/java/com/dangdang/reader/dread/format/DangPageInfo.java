// Stand-in for the DangDang EPUB engine's DangPageInfo: a page's first and last char index.
package com.dangdang.reader.dread.format;

public class DangPageInfo {
    private final int startIndex;
    private final int endIndex;

    public DangPageInfo(int startIndex, int endIndex) {
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }
}
