/*
 * A shelf entry: the book's identity and cover, plus a reading position given by chapter id and
 * paragraph, word and char indexes.
 */
package com.lanrera.zxbook.user.shelf;

public class BookShelfBean {
    public long bookId;
    public String name;
    public String author;
    public String coverUrl;
    public int lastChapterInBookIdx;
    public long chapterId;
    public int paragraphIndex;
    public int wordIndex;
    public int charIndex;
    public String folderName;
    public String bookMark;
}
