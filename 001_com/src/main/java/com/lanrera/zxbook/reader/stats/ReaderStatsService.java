package com.lanrera.zxbook.reader.stats;

import okhttp3.RequestBody;

import com.lanrera.network.ApiService;
import com.lanrera.network.HttpResultBean;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * Declares a Retrofit call that POSTs a caller-built JSON request body to user/stat/reading and
 * returns the server's HttpResultBean wrapping a string.
 */
@ApiService
public interface ReaderStatsService {

    @Headers("Content-Type: application/json")
    @POST("user/stat/reading")
    HttpResultBean<String> uploadReadDetail(@Body RequestBody body);

}
