/*
 * Declares the bookstore's HTTP endpoints as Retrofit GET methods; each returns an RxJava
 * Observable of an HttpResultBean that wraps the payload. An implementation comes from
 * ApiClient.getService, which the bookstore child fragment uses to fetch its tabs.
 */
package com.lanrera.zxbook.book.bookstore;

import io.reactivex.Observable;

import com.lanrera.network.ApiService;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.book.bookstore.filter.FilterBean;
import com.lanrera.zxbook.book.homepage.HomePageBean;

import retrofit2.http.GET;
import retrofit2.http.Query;

import java.util.List;

/**
 * 书城相关接口
 */
@ApiService
public interface BookStoreApi {

    /**
     * Returns one HomePageBean per tab of the page; the child fragment passes its paging number as
     * seq.
     */
    @GET("/system/library/list")
    Observable<HttpResultBean<List<HomePageBean>>> getBookStoreTabs(@Query("pageId") long pageId, @Query("channel") String channel, @Query("seq") int seq);

    @GET("/system/library/get")
    Observable<HttpResultBean<BookStoreCategoryBean>> getCategory(@Query("seq") int seq);

    @GET("/system/category/listall")
    Observable<HttpResultBean<BookStoreCategoryBean>> getCategoryList(@Query("channel") String channel, @Query("seq") int seq);

    @GET("/system/ranklist/listall")
    Observable<HttpResultBean<BookStoreCategoryBean>> getRankList(@Query("channel") String channel, @Query("type") String type, @Query("seq") int seq);

    /**
     * Filtered book search; start and size select the slice of results, and each result arrives as
     * a module item bean.
     */
    @GET("/system/search/condition-query")
    Observable<HttpResultBean<List<HomePageBean.ModuleBean.ItemsBean>>> getConditionQuery(
            @Query("endStatus") String endStatus,
            @Query("payType") String payType,
            @Query("categoryId") long categoryId,
            @Query("sortCondition") String sortCondition,
            @Query("wordCondition") String wordCondition,
            @Query("start") int start,
            @Query("size") int size);

    /**
     * Lists the filter options under the category with the given id.
     */
    @GET("/system/second-level-category/list")
    Observable<HttpResultBean<List<FilterBean>>> getListSecondLevel(@Query("id") long id);

}
