// Stand-in for the DangDang EPUB engine's DangChapter: one spine file of a book.
package com.dangdang.reader.dread.format;

public class DangChapter {
    private final String path;
    private final int indexInBook;

    public DangChapter(String path, int indexInBook) {
        this.path = path;
        this.indexInBook = indexInBook;
    }

    public String getPath() {
        return path;
    }

    public int getIndexInBook() {
        return indexInBook;
    }
}
