/*
 * Holds one saved reading position: a user id, a book identified by an online book id or a local
 * file path, and offsets down to paragraph, element and character. fromBook builds an unsaved
 * record from a book model, and leaves the three offsets at their default of zero.
 */
package com.lanrera.zxbook.reader.record;

import android.support.annotation.NonNull;

import com.lanrera.zxbook.reader.model.BookModel2;
import com.lanrera.zxbook.reader.model.Chapter;
import com.lanrera.zxbook.reader.model.book.OnlineBook;
import com.lanrera.zxbook.reader.model.local.LocalBook;

/**
 * 阅读记录
 */
public class ReadingRecord {
    /**
     * Row id; 0 means not yet stored, and the insert statement turns 0 into NULL so the database
     * generates the id.
     */
    public long recordId;
    public long userId;
    public long bookId;
    /**
     * Holds an empty string rather than null for online books, since findRecord matches path by
     * equality.
     */
    @NonNull
    public String path;
    public long chapterId;
    public String chapterName;
    public int paragraphIndex;
    public int elementIndex;
    public int charIndex;
    public long latestChapterIndex;

    @Override
    public String toString() {
        return "ReadingRecord{" +
                "id=" + recordId +
                ", uid=" + userId +
                ", bookId=" + bookId +
                ", path='" + path + '\'' +
                ", chapterId=" + chapterId +
                ", chapterName=" + chapterName +
                ", paragraphIndex=" + paragraphIndex +
                ", elementIndex=" + elementIndex +
                ", charIndex=" + charIndex +
                ", inBookIdx=" + latestChapterIndex +
                '}';
    }

    public static ReadingRecord fromBook(long uid, BookModel2 bookModel2) {
        // An online book supplies its id and leaves path empty; a local book supplies its path and
        // leaves bookId at 0.
        long bookId = 0;
        if (bookModel2 instanceof OnlineBook) {
            bookId = ((OnlineBook) bookModel2).getBookId();
        }
        String path = "";
        if (bookModel2 instanceof LocalBook) {
            path = ((LocalBook) bookModel2).getPath();
        }
        ReadingRecord readingRecord = new ReadingRecord();
        readingRecord.userId = uid;
        readingRecord.bookId = bookId;
        readingRecord.path = path;
        readingRecord.chapterId = bookModel2.getFileSize();
        // chapterName stays null when no chapter has this id.
        Chapter chapter = bookModel2.getChapterById(readingRecord.chapterId);
        if (chapter != null) {
            readingRecord.chapterName = chapter.getTitle();
        }
        return readingRecord;
    }
}
