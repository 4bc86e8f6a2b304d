/*
 * Declares the two reward calls: one reads the reading-time reward state and can ask the server to
 * refresh its cache; the other claims one reward.
 */
package com.lanrera.zxbook.user.award;

import com.lanrera.network.ApiService;
import com.lanrera.network.HttpResultBean;

import retrofit2.http.GET;
import retrofit2.http.Query;

@ApiService
public interface AdAwardApiService {
    /**
     * 获取阅读时长奖励信息
     */
    @GET("user/campaign/taskFree/time")
    HttpResultBean<AdAwardBean> getReadFreeTime(@Query("refreshCache") boolean refreshCache);

    /**
     * 领取阅读时长奖励
     */
    @GET("user/campaign/ad/receiveFree")
    HttpResultBean<AdAwardGainBean> receiveReadFreeTime();

}
