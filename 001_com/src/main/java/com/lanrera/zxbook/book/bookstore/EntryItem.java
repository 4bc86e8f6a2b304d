/*
 * Carries one entry cell: a title, the link routed to on click, and optional stat info that
 * SideListFragment fills in.
 */
package com.lanrera.zxbook.book.bookstore;

import com.lanrera.zxbook.base.arch.ArchItem;
import com.lanrera.zxbook.base.stat.StatModuleInfo;

public class EntryItem implements ArchItem {
    String title;
    String linkUrl;
    StatModuleInfo stat;

    public EntryItem(String name, String linkUrl) {
        this.title = name;
        this.linkUrl = linkUrl;
    }

}
