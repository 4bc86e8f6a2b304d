/*
 * Declares the batch write operations and the two filtered reads on a user's bookshelf records.
 * Each write comes in a varargs form and a List form taking the same records.
 */
package com.lanrera.zxbook.user.shelf;

import java.util.List;

public interface BookShelfDao {

    void insert(BookShelfRecord... records);

    void insertAll(List<BookShelfRecord> records);

    void delete(BookShelfRecord... records);

    void deleteAll(List<BookShelfRecord> records);

    void update(BookShelfRecord... records);

    void updateAll(List<BookShelfRecord> records);

    /**
     * 按状态和书籍类型查询用户的书架记录，按添加时间倒序
     */
    List<BookShelfRecord> query(long uid , int[] status, int[] types);

    /**
     * 按书籍ID、路径和状态查询用户的书架记录，按添加时间倒序
     */
    List<BookShelfRecord> queryByBook(long uid ,long bookId, String[] path, int[] status);
}
