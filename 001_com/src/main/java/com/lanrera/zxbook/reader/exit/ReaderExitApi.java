package com.lanrera.zxbook.reader.exit;

import com.lanrera.network.ApiService;
import com.lanrera.network.HttpResultBean;

import d.c.t;

/**
 * 阅读退出api
 */
@ApiService
public interface ReaderExitApi {

    /**
     * 检查用户是否为兑换用户
     */
    @d.c.f(a = "/user/redeem/check")
    HttpResultBean<Boolean> check();

    /**
     * 将用户标记为特殊用户
     */
    @d.c.f(a = "/user/redeem/specialUser/add")
    HttpResultBean<Boolean> mark();

    /**
     * 新用户领取用户福利
     */
    @d.c.f(a = "/user/user-welfare/add")
    HttpResultBean<NewUserGiftBean> receiveNewUserGift();

    /**
     * 获取新用户赠送弹窗
     */
    @d.c.f(a = "/user/checkCreditsGift/get")
    HttpResultBean<DialogBean> getNewUserGiftWindow();

    /**
     * 获取图书的退出弹窗
     *
     * @param bookId 图书id
     */
    @d.c.f(a = "/user/PurchaseInfo/book/get")
    HttpResultBean<DialogBean> hasBookExitWindow(@t(a = "bookId") long bookId);
}
