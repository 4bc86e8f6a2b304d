/*
 * Retrofit endpoints for the read-time award: fetching today's award or free-read award data and
 * claiming a free-read award, each marked by a header as needing a logged-in user.
 */
package com.lanrera.zxbook.reader.entrance;

import com.lanrera.network.ApiService;
import com.lanrera.network.HttpResultBean;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

@ApiService
public interface ReadAwardApi {

    @Headers("requires_user: true")
    @GET("/user/read-award/get")
    HttpResultBean<ReadAwardBean> getReadAwardBean();

    @Headers("requires_user: true")
    @GET("/user/read-award/free/get")
    HttpResultBean<ReadAwardBean> getFreeReadAwardBean();

    /**
     * Sends the task's campaign and task ids with a start time and a minute count.
     */
    @Headers("requires_user: true")
    @GET("/user/read-award/free/receive")
    HttpResultBean<Boolean> receiveFreeReadAwar(@Query("campaignId") long campaignId, @Query("taskId") long taskId,
                                                @Query("startTime") long startTime, @Query("minutes") long minutes);
}
