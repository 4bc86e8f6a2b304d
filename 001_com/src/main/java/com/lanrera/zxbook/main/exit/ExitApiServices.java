/*
 * Retrofit endpoint declarations used by ExitManager: one fetches task info filtered by a types
 * query value, and the other fetches the exit window configuration.
 */
package com.lanrera.zxbook.main.exit;

import com.lanrera.network.ApiService;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.view.recommenddialog.RecommendDialogBean;

import retrofit2.http.GET;
import retrofit2.http.Query;

@ApiService
public interface ExitApiServices {

    @GET("/user/campaign/getTakeInfo")
    HttpResultBean<TaskInfo> getTakeInfo(@Query("types") String types);

    @GET("/system/clientout/window/get")
    HttpResultBean<RecommendDialogBean> getExitDialogConfig();
}
