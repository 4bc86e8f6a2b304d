/*
 * One auto-buy row; the constructor leaves id at 0 and the DAO fills it from `_id`.
 */
package com.lanrera.zxbook.user.setting.record;

public class AutoBuyRecord {
    public long id;

    public long uid;

    public long bookId;

    public String bookName;

    public AutoBuyRecord(long uid, long bookId, String bookName) {
        this.uid = uid;
        this.bookId = bookId;
        this.bookName = bookName;
    }
}
