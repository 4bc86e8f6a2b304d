/*
 * Plain row holding a user id, book id and chapter id.
 */
package com.lanrera.zxbook.book;

public class PermissionRecord {
    public long uid;
    public long bookId;
    public long chapterId;
}
