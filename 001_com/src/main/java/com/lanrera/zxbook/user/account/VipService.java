/*
 * Declares the two VIP calls UserManager uses: getFreeStatus reads the signed-in user's record,
 * and receiveFreeStatus claims free VIP for a device model.
 */
package com.lanrera.zxbook.user.account;

import com.lanrera.network.ApiService;
import com.lanrera.network.HttpResultBean;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

@ApiService
public interface VipService {
    @Headers("requires_user: true")
    @GET("/user/vip/get")
    HttpResultBean<VipBean> getFreeStatus();

    @GET("/user/vip/add")
    HttpResultBean<VipBeanResult> receiveFreeStatus(@Query("ebookModel") String ebookModel);
}
