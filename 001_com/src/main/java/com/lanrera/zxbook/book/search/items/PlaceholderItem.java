package com.lanrera.zxbook.book.search.items;

import com.lanrera.zxbook.base.arch.ArchItem;

/**
 * 占位用的空 item
 */
public class PlaceholderItem implements ArchItem {
}
