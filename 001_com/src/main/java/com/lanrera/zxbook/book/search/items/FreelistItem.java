/*
 * List item holding a free-list entry's id, name, image URLs and description, all copied from a
 * home-page bean when it is built.
 */
package com.lanrera.zxbook.book.search.items;

import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.book.homepage.HomePageBean;

public class FreelistItem extends BaseItem {
    public FreelistItem(HomePageBean.ModuleBean.ItemsBean item) {
        this.taskFreelistId = item.taskFreelistId;
        this.name = item.name;
        this.imgs = item.imgs;
        this.desc = item.desc;
    }
    public int taskFreelistId;
    public String name;
    public String[] imgs;
    public String desc;
}
