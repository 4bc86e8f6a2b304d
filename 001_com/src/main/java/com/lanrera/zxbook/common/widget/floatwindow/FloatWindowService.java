/*
 * Declares the Retrofit call that fetches floating-window settings, sending the model type as the
 * ebookModel query parameter.
 */
package com.lanrera.zxbook.common.widget.floatwindow;

import io.reactivex.Observable;

import com.lanrera.network.ApiService;
import com.lanrera.network.HttpResultBean;

import retrofit2.http.GET;
import retrofit2.http.Query;

@ApiService
public interface FloatWindowService {
    @GET(value = "user/floating-window/get")
    Observable<HttpResultBean<FloatWidgetBean>> getFloatWidgetInfo(@Query(value = "ebookModel") String modelType);
    
}
