package com.lanrera.zxbook.book.shelf;

import java.util.ArrayList;
import java.util.List;

/**
 * A shelf folder: its books, named after the folder name of its first book.
 */
public class FolderItem extends BookShelfFlags {
    List<ShelfListItem> books = new ArrayList<>();

    public void addBook(ShelfListItem book) {
        books.add(book);
    }

    public String getFolderName() {
        return books.isEmpty() ? null : books.get(0).folderName;
    }

    public String getName() {
        return getFolderName();
    }
}
