/*
 * Declares Retrofit GET endpoints that fetch promotional window data: by creation time and model,
 * by a window key, or as a list for a group key. Each call returns the server's result wrapper
 * around the window bean or the list bean.
 */
package com.lanrera.zxbook.view.recommenddialog;

import com.lanrera.network.ApiService;
import com.lanrera.network.HttpResultBean;

import retrofit2.http.GET;
import retrofit2.http.Query;

@ApiService
public interface RecommendDialogApi {

    /**
     * 老版本，获取弹窗信息
     */
    @Deprecated
    @GET("/system/recommend/window/get")
    HttpResultBean<RecommendDialogBean> getRecommemdDialogInfo();


    /**
     * 老版本，获取弹窗信息
     */
    @Deprecated
    @GET("/system/newUser/window/get")
    HttpResultBean<RecommendDialogBean> getNewUserDialogInfo(@Query("createTime") long createTime);

    /**
     * 获取弹窗信息
     */
    @GET("/system/general/window/get")
    HttpResultBean<RecommendDialogBean> getRecommendInfo(@Query("createTime") long createTime, @Query("ebookModel") String ebookModel);


    @GET("/system/general/window/key/get")
    HttpResultBean<RecommendDialogBean> getWindowInfo(@Query("key") String key);

    @GET("/system/recommend/window/list")
    HttpResultBean<RecommendDialogListBean> geRecommendList(@Query("groupKey")String groupKey);


}
