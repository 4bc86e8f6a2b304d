package com.lanrera.zxbook.user.purchase;

import a.a.f_2;

import com.lanrera.network.ApiService;
import com.lanrera.network.HttpResultBean;

import d.c.c_2;
import d.c.o;
import d.c.t;

import java.util.List;

@ApiService
public interface PurchaseService {

    /**
     * Values for the triggerType parameter of the purchase calls.
     */
    String TRIGGER_TYPE_ACTIVE = "active";
    String TRIGGER_TYPE_AUTO = "auto";

    /**
     * buyBook and buyChapters use the same path; they differ in passing chapterIds instead of
     * checkRecharge.
     */
    @o(a = "/user/purchase")
    @d.c.e
    HttpResultBean<PurchaseResult> buyBook(@c_2(a = "bookId") long bookId,
                                           @c_2(a = "price") long price,
                                           @c_2(a = "triggerType") String triggerType,
                                           @c_2(a = "checkRecharge") boolean checkRecharge);


    /**
     * Takes every chapter id in one call, with a single total price.
     */
    @o(a = "/user/purchase")
    @d.c.e
    HttpResultBean<PurchaseResult> buyChapters(@c_2(a = "bookId") long bookId,
                                               @c_2(a = "chapterIds") long[] chapterIds,
                                               @c_2(a = "price") long price,
                                               @c_2(a = "triggerType") String triggerType);

    /**
     * 购买
     * 优惠券福利
     */
    @o(a = "/user/purchase/coupon")
    @d.c.e
    HttpResultBean<PurchaseResult> buyConpusWelfare(@c_2(a = "bookId") long bookId,
                                                    @c_2(a = "chapterId") long chapterId,
                                                    @c_2(a = "price") long price,
                                                    @c_2(a = "triggerType") String triggerType,
                                                    @c_2(a = "couponId") long couponId,
                                                    @c_2(a = "checkRecharge") boolean checkRecharge);
    /**
     * 购买
     * 专属福利
     */
    @o(a = "/user/favourablePurchase")
    @d.c.e
    HttpResultBean<PurchaseResult> buyExclusiveWelfare(@c_2(a = "bookId") long bookId,
                                                       @c_2(a = "chapterId") long chapterId,
                                                       @c_2(a = "price") long price,
                                                       @c_2(a = "triggerType") String triggerType,
                                                       @c_2(a = "exclusiveWelfareId") long exclusiveWelfareId,
                                                       @c_2(a = "checkRecharge") boolean checkRecharge);

    /**
     * 购买
     * 书币兑换
     */
    @o(a = "/user/redeemPurchase")
    @d.c.e
    HttpResultBean<PurchaseResult> buyRedeemWelfare(@c_2(a = "bookId") long bookId,
                                                    @c_2(a = "chapterId") long chapterId,
                                                    @c_2(a = "price") long price,
                                                    @c_2(a = "triggerType") String triggerType,
                                                    @c_2(a = "rechargePackageId") long rechargePackageId,
                                                    @c_2(a = "checkRecharge") boolean checkRecharge);

    @d.c.f(a = "/user/purchase/order/get")
    HttpResultBean<OrderWelfare> getOrderWelfare();

    @d.c.f(a = "/user/purchase/getUserExclusiveWelfare")
    HttpResultBean<ExclusiveWelfare> getExclusiveWelfare();

    /**
     * Returns the record that PurchaseInfo decodes into per-chapter flags.
     */
    @d.c.f(a = "/user/purchase-record/get")
    HttpResultBean<PurchaseInfo> getBookPurchasedInfo(@t(a = "bookId") long bookId);

    /**
     * Paged list: start is the offset and size the page length. The result comes back wrapped, not
     * direct.
     */
    @d.c.f(a = "/user/purchased-book/list")
    f_2<HttpResultBean<List<PurchasedBookBean>>> getPurchasedBook(@t(a = "start") int start,
                                                                  @t(a = "size") int size);
}
