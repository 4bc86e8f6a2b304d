/*
 * One stored notification row; id stays 0 from the constructor until the DAO copies it from `_id`.
 */
package com.lanrera.zxbook.user.setting.record;

public class UpdateNotificationRecord {
    public long id;

    public long uid;

    public long bookId;

    public boolean accepted;

    public UpdateNotificationRecord(long uid, long bookId, boolean accepted) {
        this.uid = uid;
        this.bookId = bookId;
        this.accepted = accepted;
    }
}
