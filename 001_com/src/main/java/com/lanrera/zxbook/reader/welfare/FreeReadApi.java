package com.lanrera.zxbook.reader.welfare;

import com.lanrera.network.ApiService;
import com.lanrera.network.HttpResultBean;

import d.c.f;
import d.c.t;

@ApiService
public interface FreeReadApi {

    @f(a = "/user/sdk/window/get")
    HttpResultBean<FreeReadInfoBean> getFreeReadWinInfo();

    /**
     * Both calls block, so the helper makes them off the main thread.
     */
    @f(a = "/user/vip/sdk/add")
    HttpResultBean<Boolean> receiveFreeRead(@t(a = "type") int type);

}
