/*
 * Retrofit endpoints for account removal: one fetches what the account still holds, the other
 * requests removal with a force flag.
 */
package com.lanrera.zxbook.user.setting.account;

import com.lanrera.network.ApiService;
import com.lanrera.network.HttpResultBean;

import retrofit2.http.GET;
import retrofit2.http.Query;

@ApiService
interface DeleteAccountApi {

    @GET("/user/property")
    HttpResultBean<DeleteAccountPrepareInfo> getPrepareDeleteInfo();

    @GET("/user/logOut")
    HttpResultBean<Boolean> removeAccount(@Query("force") boolean force);
}
