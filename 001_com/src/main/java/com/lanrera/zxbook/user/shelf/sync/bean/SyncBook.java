/*
 * A book to sync: key, name, url, and a chapter, paragraph, word and char position.
 */
package com.lanrera.zxbook.user.shelf.sync.bean;

public class SyncBook {
    public String bookKey;
    public String bookName;
    public String url;
    public long chapterId;
    public int paragraphIndex;
    public int wordIndex;
    public int charIndex;
}
