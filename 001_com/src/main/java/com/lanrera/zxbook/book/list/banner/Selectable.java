/*
 * Lets an item report whether it can be selected.
 */
package com.lanrera.zxbook.book.list.banner;

/**
 * 是否可以选中
 */
public interface Selectable {
    boolean isSelectable();
}
