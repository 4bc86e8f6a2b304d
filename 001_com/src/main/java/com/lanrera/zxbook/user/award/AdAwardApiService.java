package com.lanrera.zxbook.user.award;

import com.lanrera.network.ApiService;
import com.lanrera.network.HttpResultBean;

import d.c.f;
import d.c.t;

/**
 * Endpoints for the read-time award; each returns the server's wrapped result.
 */
@ApiService
public interface AdAwardApiService {
    /**
     * 获取阅读时长奖励信息
     */
    @f(a = "user/campaign/taskFree/time")
    HttpResultBean<AdAwardBean> getReadFreeTime(@t(a = "refreshCache") boolean refreshCache);

    /**
     * 领取阅读时长奖励
     */
    @f(a = "user/campaign/ad/receiveFree")
    HttpResultBean<AdAwardGainBean> receiveReadFreeTime();

}
