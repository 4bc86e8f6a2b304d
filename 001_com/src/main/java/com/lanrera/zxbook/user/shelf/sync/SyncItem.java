/*
 * Holds one row of the sync list: a local path, a display name, the server's SyncBook and a read
 * position. A row is built from a shelf record, a server book, both, or a stored path and key.
 * getKey gives the server key when a SyncBook is attached, otherwise a stored or lazily generated
 * UUID.
 */
package com.lanrera.zxbook.user.shelf.sync;

import android.support.annotation.NonNull;

import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.user.shelf.BookShelfRecord;
import com.lanrera.zxbook.user.shelf.sync.bean.SyncBook;

import java.io.File;
import java.util.UUID;

public class SyncItem {
    String path;
    String bookName;
    SyncBook syncBook;
    ReadPosition readPosition;

    public SyncItem(String path, String key) {
        this.path = path;
        uuid = key;
    }

    public SyncItem(BookShelfRecord record) {
        this.bookName = record.bookName;
        this.path = record.path;
        // Overwrites the name taken from the record, so bookName ends as the file name of path,
        // extension included.
        this.bookName = new File(path).getName();
        this.readPosition = toReadPosition(record);
    }

    public SyncItem(BookShelfRecord record, @NonNull SyncBook syncBook) {
        this(record);
        this.syncBook = syncBook;
    }

    public SyncItem(SyncBook syncBook) {
        this.syncBook = syncBook;
        bookName = syncBook.bookName;
    }

    private ReadPosition toReadPosition(BookShelfRecord record) {
        ReadPosition position = new ReadPosition();
        position.chapterId = record.chapterId;
        position.paragraphIndex = record.paragraphIndex;
        position.charIndex = record.charIndex;
        position.elementIndex = record.wordIndex;
        return position;
    }

    /**
     * 获取唯一标识
     */
    public String getKey() {
        if (syncBook != null) {
            return syncBook.bookKey;
        } else {
            // Generated once and kept, so repeated calls on the same object return the same key; a
            // different object for the same file gets a different UUID.
            if (uuid == null) {
                uuid = UUID.randomUUID().toString();
            }
            return uuid;
        }
    }

    private String uuid;
}
