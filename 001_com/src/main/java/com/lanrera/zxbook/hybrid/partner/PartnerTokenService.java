/*
 * Retrofit interface for the partner token request: a GET sent with a requires_user header set to
 * true, which returns the result wrapper synchronously.
 */
package com.lanrera.zxbook.hybrid.partner;

import com.lanrera.network.ApiService;
import com.lanrera.network.HttpResultBean;

import retrofit2.http.GET;
import retrofit2.http.Headers;

@ApiService
public interface PartnerTokenService {

    @Headers("requires_user: true")
    @GET("/user/open/wanfeng/gen_token")
    HttpResultBean<PartnerTokenInfo> getToken();
}
