package com.lanrera.zxbook.book.search.beans;

import com.lanrera.network.ServiceBean;
import com.lanrera.zxbook.book.homepage.HomePageBean;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of search results: special header items, the results, and paging.
 */
@ServiceBean
public class SearchBean {
    public List<HomePageBean.ModuleBean.ItemsBean> special = new ArrayList<>(); // none when the page has no header items
    public List<HomePageBean.ModuleBean.ItemsBean> result;
    public boolean local;
    public boolean hasMore;
    public int totalRow;
}
