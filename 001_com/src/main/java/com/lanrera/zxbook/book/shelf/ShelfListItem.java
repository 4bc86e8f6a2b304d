/*
 * Holds one shelf book's data as the shelf views need it; SelectFolderFragment fills the
 * package-private fields and ListViewHolder reads them.
 */
package com.lanrera.zxbook.book.shelf;

import com.lanrera.zxbook.base.stat.StatModuleInfo;

import java.util.Objects;

/**
 * 书架列表项
 */
public class ShelfListItem extends BookShelfFlags {
    long bookId;
    String path;
    String name;
    String cover;
    String folderName;
    String bookMark;
    int bookType;
    int updateChapters;
    StatModuleInfo stat;

    @Override
    public String toString() {
        return "ListItem{" +
                "name='" + name + '\'' +
                ", folderName='" + folderName + '\'' +
                ", bookType=" + bookType +
                ", bookId=" + bookId +
                ", path='" + path + '\'' +
                ", inVisible='" + hidden + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        ShelfListItem other = (ShelfListItem) obj;
        return bookId == other.bookId
                && updateChapters == other.updateChapters
                && bookType == other.bookType
                && Objects.equals(folderName, other.folderName)
                && Objects.equals(path, other.path);
    }
}
