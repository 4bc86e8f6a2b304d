/*
 * Holds one sidebar tab: its label, the link used to request its content, the modules cached once
 * loaded, and whether it is drawn as selected.
 */
package com.lanrera.zxbook.book.bookstore;

import com.lanrera.zxbook.base.arch.ArchItem;

import java.util.List;

public class SideBarItem implements ArchItem {

    String name;
    String linkUrl;
    /**
     * Null until a response for this tab arrives; while it stays null, requestPage fetches again
     * and does not reuse it.
     */
    List<BookStoreCategoryBean.ModulesBean> modules;
    boolean selected;

    public SideBarItem(String name, String linkUrl) {
        this.name = name;
        this.linkUrl = linkUrl;
    }

}
