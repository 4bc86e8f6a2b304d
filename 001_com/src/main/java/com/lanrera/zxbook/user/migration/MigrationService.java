/*
 * Retrofit interface for the migration steps and for account details. Each method returns an
 * HttpResultBean directly rather than a Call or Observable. pre sends an account id as a query
 * parameter, check and start send uid and access token as headers, and the account call sends its
 * token as a query parameter.
 */
package com.lanrera.zxbook.user.migration;

import com.lanrera.network.ApiService;
import com.lanrera.network.HttpResultBean;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

@ApiService
public interface MigrationService {

    @GET("https://books.example/user/migrate/pre")
    HttpResultBean<Boolean> pre(@Query("flymeId") String flymeId);

    @GET("https://books.example/user/migrate/check")
    HttpResultBean<Boolean> check(@Header("uid") String uid, @Header("access_token") String token);

    @GET("https://books.example/user/migrate/start")
    HttpResultBean<Boolean> start(@Header("uid") String uid, @Header("access_token") String token);

    @GET("https://account.example/uc/oauth/member/getDetail")
    HttpResultBean<FlymeUserInfo> getFlymeUserInfo(@Query("access_token") String accessToken);
}
