package com.lanrera.zxbook.hybrid;

/** A book an H5 page asks to add to the shelf (JSON from the page). */
public class BookShelfRecordH5 {
    public long bookId;
    public String bookName;
    public String imageUrl;
    public int lastChapterIndex;
}
