/*
 * Holds one category cell for the bookstore grid; SideListFragment builds it from a "category"
 * module and sets stat, and CategoryListFragment routes to linkUrl when it is tapped.
 */
package com.lanrera.zxbook.book.bookstore;

import com.lanrera.zxbook.base.arch.ArchItem;
import com.lanrera.zxbook.base.stat.StatModuleInfo;

public class CategoryItem implements ArchItem {
    public int id;
    public int pid;
    public String channel;
    public String name;
    public String imgUrl;
    public String linkUrl;
    /**
     * Set after construction; when it stays null a click is routed without any stat report.
     */
    public StatModuleInfo stat;

    public CategoryItem(int id, int pid, String channel, String name, String imgUrl, String linkUrl) {
        this.id = id;
        this.pid = pid;
        this.channel = channel;
        this.name = name;
        this.imgUrl = imgUrl;
        this.linkUrl = linkUrl;
    }
}
