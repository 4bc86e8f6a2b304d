/*
 * Retrofit declarations for the settings, start and client-info requests, each wrapped in
 * HttpResultBean.
 */
package com.lanrera.zxbook.base.config;

import com.lanrera.network.ApiService;
import com.lanrera.network.HttpResultBean;

import retrofit2.http.GET;
import retrofit2.http.Query;

import java.util.HashMap;
import java.util.List;

@ApiService
public interface ConfigService {

    /**
     * The absolute URL makes this request ignore the client's base URL and go to the ad host.
     */
    @GET("https://ad.readerapp.example/system/setting/list")
    HttpResultBean<HashMap<String, String>> loadAdConfig();
    
    /**
     * Retrofit adds one keys parameter per list element.
     */
    @GET("/system/setting/list")
    HttpResultBean<HashMap<String, String>> loadSpecificConfig(@Query("keys") List<String> keys);

    @GET("/system/setting/listall")
    HttpResultBean<HashMap<String, String>> loadSysConfig();

    @GET("/system/start")
    HttpResultBean<StartConfigBean> getStartConfig();

    @GET("/system/getClientInfo")
    HttpResultBean<ClientInfoBean> getClientInfo();
}
