/*
 * Stored bookmark row: the owner uid, the book id and path, the four-part reading position, the
 * save time in milliseconds, and display strings for the list.
 */
package com.lanrera.zxbook.reader.bookmark;

import android.support.annotation.NonNull;

public class BookmarkRecord {
    /**
     * Row id; it is not part of the position match used for lookups and duplicate checks.
     */
    public long id;
    public long uid;
    public long bookId;
    @NonNull
    public String path;

    public long chapterId;
    public int paragraphIndex;
    public int elementIndex;
    public int charIndex;
    public long saveTime;
    //章节名
    @NonNull
    public String chapterName;
    //书签的内容，用于在列表中显示
    @NonNull
    public String markText;
    //进度
    @NonNull
    public String progress;

    /**
     * Used in the sync debug logs; it leaves out chapterName and progress.
     */
    @Override
    public String toString() {
        return "BookmarkRecord{" +
                "id=" + id +
                ", uid=" + uid +
                ", bookId=" + bookId +
                ", path='" + path + '\'' +
                ", chapterId=" + chapterId +
                ", paragraphIndex=" + paragraphIndex +
                ", elementIndex=" + elementIndex +
                ", charIndex=" + charIndex +
                ", saveTime=" + saveTime +
                ", markText='" + markText + '\'' +
                '}';
    }
}
