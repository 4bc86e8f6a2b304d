package com.lanrera.zxbook.book.shelf;

/**
 * 书架尾部添加item
 */
public class AddFolderItem extends BookShelfFlags {
}
