package com.lanrera.zxbook.book.search.beans;

import com.lanrera.network.ServiceBean;
import com.lanrera.zxbook.book.homepage.HomePageBean;

import java.util.List;

/**
 * One page of search results: special header items, the results, and paging.
 */
@ServiceBean
public class SearchBean {
    public List<HomePageBean.ModuleBean.ItemsBean> special;
    public List<HomePageBean.ModuleBean.ItemsBean> result;
    public boolean local;
    public boolean hasMore;
    public int totalRow;
}
