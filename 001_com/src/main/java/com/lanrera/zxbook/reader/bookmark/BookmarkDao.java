/*
 * Storage contract for bookmark rows, looked up by user id, book id and path; a single lookup also
 * matches the full reading position of chapter, paragraph, element and char index.
 */
package com.lanrera.zxbook.reader.bookmark;

import java.util.List;

public interface BookmarkDao {
    void insert(BookmarkRecord record);

    void insertAll(List<BookmarkRecord> records);

    BookmarkRecord queryBookmark(long uid, long bookId, String path, long chapterId, long paragraphIndex, long elementIndex, long charIndex);

    List<BookmarkRecord> queryBookmarks(long uid, long bookId, String path);

    List<BookmarkRecord> queryByUid(long uid);

    void delete(BookmarkRecord record);

    void deleteAll(List<BookmarkRecord> records);
}
