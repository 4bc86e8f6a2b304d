/*
 * Holds one bookshelf entry: which book it is, whether it is a local file, online book, package or
 * built-in book, its local sync state against the server, and the reading position inside it. The
 * transient fields stay on the device only. The others (bookId, folderName, chapterId,
 * paragraphIndex, wordIndex, charIndex, bookMark) are the ones a serializer that skips transient
 * fields will write. Equality uses only bookId, uid and path.
 */
package com.lanrera.zxbook.user.shelf;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import java.util.Objects;

/**
 * Stops shrinking tools from removing or renaming the class, so serializers that read field names
 * by reflection still find them.
 */
@Keep
public class BookShelfRecord {
    //本地文件
    public static final int TYPE_LOCAL = 0;
    //在线图书
    public static final int TYPE_ONLINE = 1;
    //复杂包
    public static final int TYPE_PACKAGE = 2;
    //系统内置书籍
    public static final int TYPE_INNER = 3;

    //本地无更改
    public static final int STATUS_SYNC = 0;
    //本地添加
    public static final int STATUS_ADD = 1;
    //本地删除
    public static final int STATUS_DEL = 2;

    /**
     * Transient fields from here on are left out by any serializer that honors the modifier.
     */
    public transient long id;

    public long bookId;

    public transient long uid;

    public transient String bookName;

    public transient int lastUpdateChapter;

    public transient String auth;

    public String folderName;
    /**
     * 本地文件书籍或者压缩包书籍粗略的bookId
     */
    public transient @NonNull
    String path;

    public transient String image;

    /**
     * Expected to hold one of the TYPE_* constants; nothing here checks the range.
     */
    public transient int bookType;

    /**
     * Expected to hold one of the STATUS_* constants; it defaults to 0, which is STATUS_SYNC.
     */
    public transient int status;

    /**
     * 不是实时的更新数量
     */
    public transient int updateChapters;

    @Deprecated
    public transient boolean isUpdate;

    public transient long addTime;

    /**
     * chapterId with the three indexes below marks the reading position, narrowing from chapter to
     * paragraph, word and character.
     */
    public long chapterId;

    public int paragraphIndex;

    public int wordIndex;

    public int charIndex;

    public String bookMark;

    @Override
    public String toString() {
        return "BookShelfRecord{" +
                "id=" + id +
                ", bookId=" + bookId +
                ", uid=" + uid +
                ", bookName='" + bookName + '\'' +
                ", lastUpdateChapter=" + lastUpdateChapter +
                ", auth='" + auth + '\'' +
                ", folderName='" + folderName + '\'' +
                ", path='" + path + '\'' +
                ", bookType=" + bookType +
                ", status=" + status +
                ", addTime=" + addTime +
                ", updateChapters=" + updateChapters +
                ", chapterId=" + chapterId +
                ", paragraphIndex=" + paragraphIndex +
                ", wordIndex=" + wordIndex +
                ", charIndex=" + charIndex +
                ", bookMark=" + bookMark +
                '}';
    }

    /**
     * addTime is stamped with the current clock, so two records built for the same book get
     * different times.
     */
    public BookShelfRecord(long bookId, String bookName, String path, String image, int bookType, String bookMark, int lastUpdateChapter) {
        this.bookId = bookId;
        this.bookName = bookName;
        this.path = path;
        this.image = image;
        this.bookType = bookType;
        this.addTime = System.currentTimeMillis();
        this.lastUpdateChapter = lastUpdateChapter;
        this.bookMark = bookMark;
    }

    public BookShelfRecord(long bookId, String bookName, String path, String image, int bookType, int lastUpdateChapter) {
        this.bookId = bookId;
        this.bookName = bookName;
        this.path = path;
        this.image = image;
        this.bookType = bookType;
        this.addTime = System.currentTimeMillis();
        this.lastUpdateChapter = lastUpdateChapter;
    }

    /**
     * Takes addTime from the caller instead of the clock, so a stored or pulled record keeps its
     * original add time.
     */
    public BookShelfRecord(long bookId, String bookName, String path, String image, int bookType, String bookMark, int lastUpdateChapter, long addTime) {
        this.bookId = bookId;
        this.bookName = bookName;
        this.path = path;
        this.image = image;
        this.bookType = bookType;
        this.lastUpdateChapter = lastUpdateChapter;
        this.addTime = addTime;
        this.bookMark = bookMark;
    }

    /**
     * Sets every stored column except id, updateChapters and bookMark, which keep their defaults
     * of 0 and null.
     */
    public BookShelfRecord(long bookId, long uid, String bookName, int lastUpdateChapter, String auth, @NonNull String path, String image, int bookType, int status, long addTime, long chapterId, int paragraphIndex, int wordIndex, int charIndex, String folderName) {
        this.bookId = bookId;
        this.uid = uid;
        this.bookName = bookName;
        this.lastUpdateChapter = lastUpdateChapter;
        this.auth = auth;
        this.path = path;
        this.image = image;
        this.bookType = bookType;
        this.status = status;
        this.addTime = addTime;
        this.chapterId = chapterId;
        this.paragraphIndex = paragraphIndex;
        this.wordIndex = wordIndex;
        this.charIndex = charIndex;
        this.folderName = folderName;
    }

    public BookShelfRecord() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BookShelfRecord that = (BookShelfRecord) o;
        // Status, reading position and names are ignored: records with bookId 5, uid 0 and path
        // "a" are equal even if one is STATUS_ADD and the other STATUS_DEL. Objects.equals lets a
        // null path equal another null path.
        return bookId == that.bookId && uid == that.uid && Objects.equals(path, that.path);
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal records hash alike in sets and maps.
        return Objects.hash(bookId, uid, path);
    }

}
