package com.lanrera.zxbook.common.widget.floatwindow;

import a.a.f_2;

import com.lanrera.network.ApiService;
import com.lanrera.network.HttpResultBean;

import d.c.GET;
import d.c.Query;

@ApiService
public interface FloatWindowService {
    /**
     * modelType is sent as the ebookModel query parameter.
     */
    @GET(value = "user/floating-window/get")
    f_2<HttpResultBean<FloatWidgetBean>> getFloatWidgetInfo(@Query(value = "ebookModel") String modelType);
    
}
