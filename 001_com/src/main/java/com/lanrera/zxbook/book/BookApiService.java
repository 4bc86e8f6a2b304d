/*
 * Declares the Retrofit endpoints the app uses for book data: home, free and resource pages, book
 * lists, task-free and discount lists, search with hot words and suggestions, catalogs, chapter
 * content URLs, book details and several kinds of recommendation. Methods returning Observable
 * yield the response as a stream, while the others return the parsed HttpResultBean directly. Many
 * calls also send a seq query value next to their id, search pages through start and size, and
 * getBookDetailCatalog requests only part of a catalog, capped by limit.
 */
package com.lanrera.zxbook.book;

import io.reactivex.Observable;

import com.lanrera.network.ApiService;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.book.bean.BookBean;
import com.lanrera.zxbook.book.catalog.CatalogBean;
import com.lanrera.zxbook.book.content.ContentUrl;
import com.lanrera.zxbook.book.detail.BookDetailChargeBean;
import com.lanrera.zxbook.book.homepage.HomePageBean;
import com.lanrera.zxbook.book.search.beans.HotwordBean;
import com.lanrera.zxbook.book.search.beans.SearchBean;
import com.lanrera.zxbook.book.shelf.recommend.BookShelfRecommendBean;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import java.util.List;
import java.util.Map;

@ApiService
public interface BookApiService {
    /**
     * 获取首页
     */
    @GET("/system/homepage/list")
    Observable<HttpResultBean<List<HomePageBean>>> getHomePage(@Query("pageId") long id, @Query("seq") int seq);

    /**
     * 获取资源位页
     */
    @GET("/system/page/list")
    Observable<HttpResultBean<List<HomePageBean>>> getPageList(@Query("pageId") long id, @Query("pageType") String pageType, @Query("seq") int seq);

    /**
     * 根据书籍ID获取书籍目录
     */
    @GET("/system/catalog/list")
    HttpResultBean<CatalogBean> getBookCatalog(@Query("bookId") long bookId);

    /**
     * 增量更新
     */
    @GET("/system/catalog/listInc")
    HttpResultBean<CatalogBean> getBookCatalog(@Query("bookId") long bookId, @Query("curChapterId") long maxUpdateChapterId);

    /**
     * 根据章ID获取 url
     */
    @FormUrlEncoded
    @POST("/user/content-url/list")
    HttpResultBean<List<ContentUrl>> getBookContentUrl(@Header("uid") long uid, @Field("bookId") long bookId, @Field("chapterIds") String chapterIds, @Field("suportSubsidy") boolean suport);

    /**
     * 获取书籍详情
     */
    @GET("/system/book/detail")
    HttpResultBean<BookDetailChargeBean> getBookDetailCharge(@Query("bookId") long bookId);

    /**
     * 获取书籍模块详情信息
     */
    @GET("/system/booklist/list")
    Observable<HttpResultBean<List<HomePageBean.ModuleBean.ItemsBean>>> getBookList(@Query("booklistId") long moduleId, @Query("seq") int seq);

    /**
     * 条件查询
     */
    @GET("/system/search/v2/keyword")
    Observable<HttpResultBean<SearchBean>> search(@Query("keyword") String param, @Query("start") int start, @Query("size") int size, @QueryMap Map<String, String> filtersMap);


    /**
     * 关键词搜索
     */
    @GET("/system/search/keyword")
    Observable<HttpResultBean<List<HomePageBean.ModuleBean.ItemsBean>>> getSearch(@Query("keyword") String param, @Query("start") int start, @Query("size") int size);


    /**
     * 书架推荐
     */
    @GET("/user/bookshelf/feature")
    Observable<HttpResultBean<BookShelfRecommendBean>> getBookShelfRecommend();

    /**
     * 获取免费页
     */
    @GET("/system/freepage/list")
    Observable<HttpResultBean<List<HomePageBean>>> getFreePage(@Query("pageId") long id, @Query("seq") int seq);

    /**
     * 获取书籍部分目录
     */
    @GET("/system/catalog/partialList")
    HttpResultBean<CatalogBean> getBookDetailCatalog(@Query("bookId") long bookId, @Query("limit") long limit);


    /**
     * 卡片推荐
     */
    @GET("system/booklist/recommend/list")
    HttpResultBean<List<BookBean>> getCardRecommend();

    /**
     * 充值成功页面推荐书籍
     */
    @GET("system/recommend/recharge/booklist")
    Observable<HttpResultBean<List<HomePageBean.ModuleBean.ItemsBean>>> getRechargeSuccessRecommend();


    /**
     * 搜索热词
     */
    @GET("system/search/hotword")
    Observable<HttpResultBean<List<HotwordBean>>> getSearchHotword(@Query("size") int size, @Query("seq") int seq);

    /**
     * 搜索建议
     */
    @GET("system/search/v2/suggest?additional=dateType")
    Observable<HttpResultBean<List<HotwordBean>>> getSearchSuggest(@Query("word") String word, @Query("size") int size);

    /**
     * 任务免费书单
     */
    @GET("/system/taskFreelist/list")
    Observable<HttpResultBean<List<HomePageBean.ModuleBean.ItemsBean>>> getTaskFreeList(@Query("taskFreelistId") long id, @Query("seq") int seq);

    /**
     * 折扣书单
     */
    @GET("/system/discountlist/list")
    Observable<HttpResultBean<List<HomePageBean.ModuleBean.ItemsBean>>> getDiscountList(@Query("discountlistId") long id, @Query("seq") int seq);

    /**
     * 猜你喜欢
     */
    @GET("user/books/guest-you-like")
    Observable<HttpResultBean<List<HomePageBean.ModuleBean.ItemsBean>>> getGuestYouLike(@Query("bookId") long mUid, @Query("size") int size, @Query("seq") int seq);

    /**
     * 作者其他书籍
     */
    @GET("/system/books/same-author")
    Observable<HttpResultBean<List<HomePageBean.ModuleBean.ItemsBean>>> getSameAuthor(@Query("bookId") long bookId, @Query("includeSelf") boolean includeSelf, @Query("size") int size, @Query("seq") int seq);
}
