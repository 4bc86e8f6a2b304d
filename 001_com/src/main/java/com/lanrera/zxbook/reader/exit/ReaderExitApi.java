package com.lanrera.zxbook.reader.exit;

import com.lanrera.network.ApiService;
import com.lanrera.network.HttpResultBean;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 阅读退出api
 */
@ApiService
public interface ReaderExitApi {

    /**
     * 检查用户是否为兑换用户
     */
    @GET("/user/redeem/check")
    HttpResultBean<Boolean> check();

    /**
     * 将用户标记为特殊用户
     */
    @GET("/user/redeem/specialUser/add")
    HttpResultBean<Boolean> mark();

    /**
     * 新用户领取用户福利
     */
    @GET("/user/user-welfare/add")
    HttpResultBean<NewUserGiftBean> receiveNewUserGift();

    /**
     * 获取新用户赠送弹窗
     */
    @GET("/user/checkCreditsGift/get")
    HttpResultBean<DialogBean> getNewUserGiftWindow();

    /**
     * 获取图书的退出弹窗
     *
     * @param bookId 图书id
     */
    @GET("/user/PurchaseInfo/book/get")
    HttpResultBean<DialogBean> hasBookExitWindow(@Query("bookId") long bookId);
}
