package com.lanrera.zxbook.book;

import a.a.f_2;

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

import d.c.c_2;
import d.c.e;
import d.c.f;
import d.c.i;
import d.c.o;
import d.c.t;
import d.c.u;

import java.util.List;
import java.util.Map;

/**
 * Each method names one server path. The strings in the annotations are the names the server sees,
 * so renaming a Java parameter changes nothing, but editing a string does. For example,
 * getBookCatalog's maxUpdateChapterId goes out as "curChapterId". getSearchSuggest always carries
 * additional=dateType in its path. chapterIds is passed as a single String.
 */
@ApiService
public interface BookApiService {
    /**
     * 获取首页
     */
    @f(a = "/system/homepage/list")
    f_2<HttpResultBean<List<HomePageBean>>> getHomePage(@t(a = "pageId") long id, @t(a = "seq") int seq);

    /**
     * 获取资源位页
     */
    @f(a = "/system/page/list")
    f_2<HttpResultBean<List<HomePageBean>>> getPageList(@t(a = "pageId") long id, @t(a = "pageType") String pageType, @t(a = "seq") int seq);

    /**
     * 根据书籍ID获取书籍目录
     */
    @f(a = "/system/catalog/list")
    HttpResultBean<CatalogBean> getBookCatalog(@t(a = "bookId") long bookId);

    /**
     * 增量更新
     */
    @f(a = "/system/catalog/listInc")
    HttpResultBean<CatalogBean> getBookCatalog(@t(a = "bookId") long bookId, @t(a = "curChapterId") long maxUpdateChapterId);

    /**
     * 根据章ID获取 url
     */
    @e
    @o(a = "/user/content-url/list")
    HttpResultBean<List<ContentUrl>> getBookContentUrl(@i(a = "uid") long uid, @c_2(a = "bookId") long bookId, @c_2(a = "chapterIds") String chapterIds, @c_2(a = "suportSubsidy") boolean suport);

    /**
     * 获取书籍详情
     */
    @f(a = "/system/book/detail")
    HttpResultBean<BookDetailChargeBean> getBookDetailCharge(@t(a = "bookId") long bookId);

    /**
     * 获取书籍模块详情信息
     */
    @f(a = "/system/booklist/list")
    f_2<HttpResultBean<List<HomePageBean.ModuleBean.ItemsBean>>> getBookList(@t(a = "booklistId") long moduleId, @t(a = "seq") int seq);

    /**
     * 条件查询
     */
    @f(a = "/system/search/v2/keyword")
    f_2<HttpResultBean<SearchBean>> search(@t(a = "keyword") String param, @t(a = "start") int start, @t(a = "size") int size, @u Map<String, String> filtersMap);


    /**
     * 关键词搜索
     */
    @f(a = "/system/search/keyword")
    f_2<HttpResultBean<List<HomePageBean.ModuleBean.ItemsBean>>> getSearch(@t(a = "keyword") String param, @t(a = "start") int start, @t(a = "size") int size);


    /**
     * 书架推荐
     */
    @f(a = "/user/bookshelf/feature")
    f_2<HttpResultBean<BookShelfRecommendBean>> getBookShelfRecommend();

    /**
     * 获取免费页
     */
    @f(a = "/system/freepage/list")
    f_2<HttpResultBean<List<HomePageBean>>> getFreePage(@t(a = "pageId") long id, @t(a = "seq") int seq);

    /**
     * 获取书籍部分目录
     */
    @f(a = "/system/catalog/partialList")
    HttpResultBean<CatalogBean> getBookDetailCatalog(@t(a = "bookId") long bookId, @t(a = "limit") long limit);


    /**
     * 卡片推荐
     */
    @f(a = "system/booklist/recommend/list")
    HttpResultBean<List<BookBean>> getCardRecommend();

    /**
     * 充值成功页面推荐书籍
     */
    @f(a = "system/recommend/recharge/booklist")
    f_2<HttpResultBean<List<HomePageBean.ModuleBean.ItemsBean>>> getRechargeSuccessRecommend();


    /**
     * 搜索热词
     */
    @f(a = "system/search/hotword")
    f_2<HttpResultBean<List<HotwordBean>>> getSearchHotword(@t(a = "size") int size, @t(a = "seq") int seq);

    /**
     * 搜索建议
     */
    @f(a = "system/search/v2/suggest?additional=dateType")
    f_2<HttpResultBean<List<HotwordBean>>> getSearchSuggest(@t(a = "word") String word, @t(a = "size") int size);

    /**
     * 任务免费书单
     */
    @f(a = "/system/taskFreelist/list")
    f_2<HttpResultBean<List<HomePageBean.ModuleBean.ItemsBean>>> getTaskFreeList(@t(a = "taskFreelistId") long id, @t(a = "seq") int seq);

    /**
     * 折扣书单
     */
    @f(a = "/system/discountlist/list")
    f_2<HttpResultBean<List<HomePageBean.ModuleBean.ItemsBean>>> getDiscountList(@t(a = "discountlistId") long id, @t(a = "seq") int seq);

    /**
     * 猜你喜欢
     */
    @f(a = "user/books/guest-you-like")
    f_2<HttpResultBean<List<HomePageBean.ModuleBean.ItemsBean>>> getGuestYouLike(@t(a = "bookId") long mUid, @t(a = "size") int size, @t(a = "seq") int seq);

    /**
     * 作者其他书籍
     */
    @f(a = "/system/books/same-author")
    f_2<HttpResultBean<List<HomePageBean.ModuleBean.ItemsBean>>> getSameAuthor(@t(a = "bookId") long bookId, @t(a = "includeSelf") boolean includeSelf, @t(a = "size") int size, @t(a = "seq") int seq);
}
