/*
 * Retrofit service with one GET call that returns the list of ad rule configurations wrapped in
 * HttpResultBean.
 */
package com.lanrera.android.ad.base.config;

import com.lanrera.network.ApiService;
import com.lanrera.network.HttpResultBean;

import retrofit2.http.GET;

import java.util.List;

/**
 * 广告配置接口
 */
@ApiService
public interface AdConfigService {

    @GET("https://config.example/system/ad/list")
    HttpResultBean<List<AdRuleConfig>> getAdConfig();


}
