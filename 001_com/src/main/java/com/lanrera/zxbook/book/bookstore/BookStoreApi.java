package com.lanrera.zxbook.book.bookstore;

import a.a.f_2;

import com.lanrera.network.ApiService;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.book.bookstore.filter.FilterBean;
import com.lanrera.zxbook.book.homepage.HomePageBean;

import d.c.f;
import d.c.t;

import java.util.List;

/**
 * 书城相关接口
 */
@ApiService
public interface BookStoreApi {

    /**
     * pageId picks the rank page whose modules are returned; channel and seq are passed through
     * unchanged.
     */
    @f(a = "/system/library/list")
    f_2<HttpResultBean<List<HomePageBean>>> getBookStoreTabs(@t(a = "pageId") long pageId, @t(a = "channel") String channel, @t(a = "seq") int seq);

    @f(a = "/system/library/get")
    f_2<HttpResultBean<BookStoreCategoryBean>> getCategory(@t(a = "seq") int seq);

    @f(a = "/system/category/listall")
    f_2<HttpResultBean<BookStoreCategoryBean>> getCategoryList(@t(a = "channel") String channel, @t(a = "seq") int seq);

    @f(a = "/system/ranklist/listall")
    f_2<HttpResultBean<BookStoreCategoryBean>> getRankList(@t(a = "channel") String channel, @t(a = "type") String type, @t(a = "seq") int seq);

    /**
     * start and size page the result; categoryId narrows it to one category.
     */
    @f(a = "/system/search/condition-query")
    f_2<HttpResultBean<List<HomePageBean.ModuleBean.ItemsBean>>> getConditionQuery(
            @t(a = "endStatus") String endStatus,
            @t(a = "payType") String payType,
            @t(a = "categoryId") long categoryId,
            @t(a = "sortCondition") String sortCondition,
            @t(a = "wordCondition") String wordCondition,
            @t(a = "start") int start,
            @t(a = "size") int size);

    @f(a = "/system/second-level-category/list")
    f_2<HttpResultBean<List<FilterBean>>> getListSecondLevel(@t(a = "id") long id);

}
