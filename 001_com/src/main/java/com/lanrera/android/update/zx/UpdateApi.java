/*
 * Retrofit endpoint that fetches the app version record as an UpdateConfigBean wrapped in
 * HttpResultBean.
 */
package com.lanrera.android.update.zx;

import com.lanrera.network.ApiService;
import com.lanrera.network.HttpResultBean;

import retrofit2.http.GET;

@ApiService
public interface UpdateApi {
    @GET("/system/apkVersion/get")
    HttpResultBean<UpdateConfigBean> checkUpdate();
}
