/*
 * Retrofit endpoints for buying a book, chapters or welfare-backed purchases, reading purchase
 * state, and listing purchased books. Paths are relative, so they resolve against the client's
 * base URL. Purchase calls are form-encoded POSTs that return an HttpResultBean of PurchaseResult
 * directly. Only the purchased-book list returns an RxJava Observable, which sends its request
 * when subscribed.
 */
package com.lanrera.zxbook.user.purchase;

import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import io.reactivex.Observable;

import com.lanrera.network.ApiService;
import com.lanrera.network.HttpResultBean;

import retrofit2.http.Field;
import retrofit2.http.POST;
import retrofit2.http.Query;

import java.util.List;

@ApiService
public interface PurchaseService {

    /**
     * Values for the triggerType field of the purchase calls.
     */
    String TRIGGER_TYPE_ACTIVE = "active";
    String TRIGGER_TYPE_AUTO = "auto";

    /**
     * Whole-book and chapter purchases share this path and differ only in the fields sent;
     * checkRecharge is sent here but not by buyChapters.
     */
    @POST("/user/purchase")
    @FormUrlEncoded
    HttpResultBean<PurchaseResult> buyBook(@Field("bookId") long bookId,
                                           @Field("price") long price,
                                           @Field("triggerType") String triggerType,
                                           @Field("checkRecharge") boolean checkRecharge);


    /**
     * Retrofit sends an array field as one pair per element, so chapterIds {3, 7} goes out as
     * chapterIds=3&chapterIds=7.
     */
    @POST("/user/purchase")
    @FormUrlEncoded
    HttpResultBean<PurchaseResult> buyChapters(@Field("bookId") long bookId,
                                               @Field("chapterIds") long[] chapterIds,
                                               @Field("price") long price,
                                               @Field("triggerType") String triggerType);

    /**
     * 购买
     * 优惠券福利
     */
    @POST("/user/purchase/coupon")
    @FormUrlEncoded
    HttpResultBean<PurchaseResult> buyConpusWelfare(@Field("bookId") long bookId,
                                                    @Field("chapterId") long chapterId,
                                                    @Field("price") long price,
                                                    @Field("triggerType") String triggerType,
                                                    @Field("couponId") long couponId,
                                                    @Field("checkRecharge") boolean checkRecharge);
    /**
     * 购买
     * 专属福利
     */
    @POST("/user/favourablePurchase")
    @FormUrlEncoded
    HttpResultBean<PurchaseResult> buyExclusiveWelfare(@Field("bookId") long bookId,
                                                       @Field("chapterId") long chapterId,
                                                       @Field("price") long price,
                                                       @Field("triggerType") String triggerType,
                                                       @Field("exclusiveWelfareId") long exclusiveWelfareId,
                                                       @Field("checkRecharge") boolean checkRecharge);

    /**
     * 购买
     * 书币兑换
     */
    @POST("/user/redeemPurchase")
    @FormUrlEncoded
    HttpResultBean<PurchaseResult> buyRedeemWelfare(@Field("bookId") long bookId,
                                                    @Field("chapterId") long chapterId,
                                                    @Field("price") long price,
                                                    @Field("triggerType") String triggerType,
                                                    @Field("rechargePackageId") long rechargePackageId,
                                                    @Field("checkRecharge") boolean checkRecharge);

    /**
     * Both welfare lookups take no parameters and return a single object each.
     */
    @GET("/user/purchase/order/get")
    HttpResultBean<OrderWelfare> getOrderWelfare();

    @GET("/user/purchase/getUserExclusiveWelfare")
    HttpResultBean<ExclusiveWelfare> getExclusiveWelfare();

    /**
     * Returns the PurchaseInfo whose Base64 chapter record is decoded lazily on its first query.
     */
    @GET("/user/purchase-record/get")
    HttpResultBean<PurchaseInfo> getBookPurchasedInfo(@Query("bookId") long bookId);

    /**
     * start and size go out as query parameters; each subscription sends its own request, so
     * subscribing twice fetches twice.
     */
    @GET("/user/purchased-book/list")
    Observable<HttpResultBean<List<PurchasedBookBean>>> getPurchasedBook(@Query("start") int start,
                                                                  @Query("size") int size);
}
