package com.lanrera.zxbook.base.config;

import com.lanrera.network.ApiService;
import com.lanrera.network.HttpResultBean;

import d.c.f;
import d.c.t;

import java.util.HashMap;
import java.util.List;

/**
 * Every call wraps its payload in HttpResultBean. Callers must check isSuccess before reading the
 * value.
 */
@ApiService
public interface ConfigService {

    /**
     * Ad settings come from a separate host from the other calls.
     */
    @f(a = "https://ad.readerapp.example/system/setting/list")
    HttpResultBean<HashMap<String, String>> loadAdConfig();
    
    /**
     * The requested keys are sent in the "keys" query parameter.
     */
    @f(a = "https://api.readerapp.example/system/setting/list")
    HttpResultBean<HashMap<String, String>> loadSpecificConfig(@t(a = "keys") List<String> keys);

    @f(a = "https://api.readerapp.example/system/setting/listall")
    HttpResultBean<HashMap<String, String>> loadSysConfig();

    @f(a = "https://api.readerapp.example/system/start")
    HttpResultBean<StartConfigBean> getStartConfig();

    @f(a = "https://api.readerapp.example/system/getClientInfo")
    HttpResultBean<ClientInfoBean> getClientInfo();
}
