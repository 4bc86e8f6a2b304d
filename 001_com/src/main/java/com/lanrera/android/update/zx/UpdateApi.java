package com.lanrera.android.update.zx;

import com.lanrera.network.ApiService;
import com.lanrera.network.HttpResultBean;

import d.c.f;

@ApiService
public interface UpdateApi {
    /**
     * The response value may be null. fetchUpdateConfig treats that as no update.
     */
    @f(a = "/system/apkVersion/get")
    HttpResultBean<UpdateConfigBean> checkUpdate();
}
