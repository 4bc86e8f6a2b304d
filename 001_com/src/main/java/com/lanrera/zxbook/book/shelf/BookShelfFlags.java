/*
 * Package-visible flags for a book shelf item: edit mode, selection, pinning and pending deletion.
 */
package com.lanrera.zxbook.book.shelf;

import com.lanrera.zxbook.base.arch.ArchItem;

abstract class BookShelfFlags implements ArchItem {

    /**
     * 是否处于编辑模式
     */
    boolean editMode;

    /**
     * 是否选中
     */
    boolean selected;

    /**
     * 是否置顶。
     */
    boolean pinned;

    /**
     * 是否该被删除
     */
    boolean hidden;

}
