// Stand-in for the DangDang EPUB engine's DangChapter: one spine file of a book.
package com.dangdang.reader.dread.format;

public class DangChapter {
    private final String path;
    private int indexInBook;

    public DangChapter(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public int getIndexInBook() {
        return indexInBook;
    }
}
