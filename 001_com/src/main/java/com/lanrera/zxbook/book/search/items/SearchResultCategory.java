/*
 * Search-result category built from a home-page bean; it copies ids, channel, name and image and
 * shares the bean's book list.
 */
package com.lanrera.zxbook.book.search.items;

import com.lanrera.network.ServiceBean;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.book.homepage.HomePageBean;
import com.lanrera.zxbook.book.list.e.DownloadableBookItem;

import java.util.ArrayList;
import java.util.List;

@ServiceBean
public class SearchResultCategory extends BaseItem {
    public SearchResultCategory(HomePageBean.ModuleBean.ItemsBean item) {
        this.id = item.id;
        this.pid = item.pid;
        this.channel = item.channel;
        this.name = item.name;
        this.imgUrl = item.imgUrl;
        // The bean list is shared, not copied, so changes to either list are seen by both.
        this.books = item.books;
    }

    public int id;
    public int pid;
    public String channel;
    public String name;
    public String imgUrl;
    public List<HomePageBean.ModuleBean.ItemsBean> books;
    @com.google.gson.annotations.Expose(serialize = false, deserialize = false)
    public List<DownloadableBookItem> mBooks = new ArrayList<>();
}
