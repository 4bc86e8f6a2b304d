/*
 * Declares two Retrofit GET calls: one fetches the free-read window data, and one claims the
 * free-read reward for a given type.
 */
package com.lanrera.zxbook.reader.welfare;

import com.lanrera.network.ApiService;
import com.lanrera.network.HttpResultBean;

import retrofit2.http.GET;
import retrofit2.http.Query;

@ApiService
public interface FreeReadApi {

    @GET("/user/sdk/window/get")
    HttpResultBean<FreeReadInfoBean> getFreeReadWinInfo();

    @GET("/user/vip/sdk/add")
    HttpResultBean<Boolean> receiveFreeRead(@Query("type") int type);

}
