package com.lanrera.zxbook.user.shelf;

import java.util.List;

/**
 * The record lists use BookShelfRecord equality, which compares only bookId, uid and path.
 */
public interface BookShelfCallback {

    /**
     * 同步结束
     *
     * @param isPull 是否成功
     * @param books  拉取的书籍
     */
    void onSyncResult(boolean isPull, List<BookShelfRecord> books);

    /**
     * 书籍添加
     *
     * @param records 书籍
     */
    void onBooksAdded(List<BookShelfRecord> records);

    /**
     * 书籍删除
     *
     * @param records 书籍
     */
    void onBooksRemoved(List<BookShelfRecord> records);

    /**
     * 登录数据同步
     */
    void onDataChanged();

}
