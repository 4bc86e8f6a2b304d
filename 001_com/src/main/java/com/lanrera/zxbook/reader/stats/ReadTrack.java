/*
 * Represents one row of the open_history table that ReadTrackDaoImpl reads and writes. It holds a
 * book id, the time the book was last opened and a cached copy of the book's display details;
 * TABLE and BOOK_ID name the table and the key column used in that SQL.
 */
package com.lanrera.zxbook.reader.stats;

import android.support.annotation.Keep;

import com.lanrera.zxbook.reader.model.book.ChargeableBook;

/**
 * @see :阅读记录的track表，用于标识最近读过的书
 */
@Keep
public class ReadTrack {
    public static final String TABLE = "open_history";
    public static final String BOOK_ID = "book_id";

    public transient long _id;

    public long bookId;
    public long lastReadTime;
    //缓存
    public String author;
    public String desc;
    public String img;
    public String bookName;
    public int wordCount;
    public String category;


    /**
     * Copies the book's id and display fields and stamps lastReadTime with the current wall-clock
     * milliseconds. _id stays 0, which the insert statement turns into NULL through nullif(?, 0).
     */
    public static ReadTrack createByBook(ChargeableBook book) {
        ReadTrack readTrack = new ReadTrack();
        readTrack.bookId = book.getBookId();
        readTrack.lastReadTime = System.currentTimeMillis();
        readTrack.author = book.getAuthor();
        readTrack.bookName = book.getBookName();
        readTrack.img = book.getImage();
        readTrack.desc = book.getDesc();
        readTrack.wordCount = book.getWordCount();
        readTrack.category = book.getCategory();
        return readTrack;
    }
}
